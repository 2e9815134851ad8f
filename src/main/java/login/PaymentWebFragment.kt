/*
 * Loads the check-out URL, maps the result URL's type to one callback outcome, and treats any
 * other dismissal as a cancel. Build it with newInstance, which puts the URL in the arguments and
 * the callback in a field.
 */
package login

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.garvevio.opensdk.ApiParams
import com.garvevio.opensdk.BaseWebFragment
import com.garvevio.opensdk.common.PaymentCallback
import com.torrora.android.sdk.pay.activity.GoogleBillingV5Activity
import org.json.JSONObject

/**
 * The open SDK's check-out page in its web dialog. The result page (/payment/pay/result) ends the
 * payment, or hands it to Google Play billing; closing the dialog before that is a cancel. The
 * callback hears at most one outcome.
 */
class PaymentWebFragment : BaseWebFragment() {
    /**
     * Not kept in the arguments, so a fragment the system recreates has none and reports nothing.
     */
    private var callback: PaymentCallback? = null

    companion object {
        const val TAG = "QGPaymentWebFragment"
        private const val ARG_URL = "url"

        fun newInstance(url: String, callback: PaymentCallback): PaymentWebFragment {
            val fragment = PaymentWebFragment()
            fragment.arguments = Bundle().apply { putString(ARG_URL, url) }
            fragment.callback = callback
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        isPayment = true
        super.onCreate(savedInstanceState)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        btnRetry.setOnClickListener { tryReload() }
        currentUrl = arguments.getString(ARG_URL)
        loadPaymentUrl(currentUrl)
    }

    override fun handleCustomUrl(url: String, uri: Uri, path: String): Boolean {
        when (ApiParams.getPaymentCallbackType(uri)) {
            ApiParams.PAYMENT_SUCCESS_CALLBACK_TYPE -> finishWith { it.onComplete(resultJson(uri)) }
            ApiParams.PAYMENT_CANCELED_CALLBACK_TYPE -> finishWith { it.onCancel() }
            // Google Play billing takes over the order; its screen reports the outcome.
            ApiParams.PAYMENT_GOOGLE_CALLBACK_TYPE -> finishWith {
                // This branch calls no callback method, but finishWith still clears the callback,
                // so the dismissal that follows reports no cancel.
                activity.startActivity(Intent(activity, GoogleBillingV5Activity::class.java))
                activity.finish()
            }
            else -> return false
        }
        return true
    }

    override fun close() {
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        releaseWebView()
        report { it.onCancel() }
    }

    /**
     * Report first: close dismisses the dialog, and onDismiss would otherwise report a cancel
     * before the real outcome.
     */
    private fun finishWith(outcome: (PaymentCallback) -> Unit) {
        report(outcome)
        close()
    }

    private fun report(outcome: (PaymentCallback) -> Unit) {
        val cb = callback ?: return
        // Cleared before calling, so a second report, such as from onDismiss, finds null and
        // returns.
        callback = null
        outcome(cb)
    }

    /**
     * Every query parameter as a string, e.g. ?status=ok&id=7 gives {"status":"ok","id":"7"}; for
     * a repeated name only the first value is kept.
     */
    private fun resultJson(uri: Uri): String {
        val json = JSONObject()
        for (name in uri.queryParameterNames) {
            json.put(name, uri.getQueryParameter(name))
        }
        return json.toString()
    }
}
