/*
 * Discards payment success, cancel and failure reports, and CallbackRegistry hands out a fresh one
 * whenever no payment callback is registered.
 */
package udek

import com.torrora.android.sdk.QuickGameManager

class DefaultPaymentCallback : QuickGameManager.QGPaymentCallback {
    override fun onPaySuccess(productOrderId: String?, qkOrderNo: String?, goodsId: String?, extrasParams: String?) {
    }

    override fun onPayCancel(orderId: String?, qkOrderNo: String?, message: String?) {
    }

    override fun onPayFailed(orderId: String?, qkOrderNo: String?, message: String?) {
    }
}
