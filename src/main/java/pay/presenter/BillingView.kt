package pay.presenter

import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.http.HttpError

/**
 * The Google Play billing screen as BillingPresenter drives it.
 */
interface BillingView {
    /** The server order exists: start Google Play's purchase for it. */
    fun launchBilling(goodsId: String, quickOrderId: String)

    fun onCreateOrderFail(msg: String)

    fun onVerifyPurchaseFail(purchase: Purchase, responseError: HttpError)

    /** The server accepted the purchase; the flag is the server's isSandbox answer. */
    fun onPurchaseComplete(purchase: Purchase, isConsumed: Boolean)
}
