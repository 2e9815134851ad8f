package report

import android.util.Log
import com.android.billingclient.api.Purchase

/**
 * Reports a finished payment as a purchase event (amount, currency, orders, product and, for
 * Google Play, the purchase token) to the log under its tag.
 */
object PayEventReporter {
    private const val TAG = "QGPayEventReporter"

    fun reportPay(
        amount: String,
        outTradeNo: String,
        orderNo: String,
        goodsId: String,
        subject: String,
        currency: String,
        purchase: Purchase?
    ) {
        Log.i(
            TAG,
            "pay amount=$amount currency=$currency outTradeNo=$outTradeNo orderNo=$orderNo " +
                "goodsId=$goodsId subject=$subject purchaseToken=${purchase?.purchaseToken ?: ""}"
        )
    }
}
