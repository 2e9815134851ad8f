package udek

import com.torrora.android.sdk.QuickGameManager

/**
 * Fallback when no payment callback is set: success, cancel and failure results are all ignored.
 */
class DefaultPaymentCallback : QuickGameManager.QGPaymentCallback {
    override fun onPaySuccess(extra: String?, order: String?, channel: String?, product: String?) {
    }

    override fun onPayCancel(order: String?, channel: String?, product: String?) {
    }

    override fun onPayFailed(order: String?, channel: String?, product: String?) {
    }
}
