/*
 * Runs a purchase through two server steps. First, createOrder checks that ConfigManager holds a
 * logged-in user, asks PayService for an order and passes the goods id and returned order number
 * to the view's launchBilling. Then, once a Purchase exists, verifyPurchase sends it to
 * PayService.verify with the current sign type and reports completion or failure to the view. The
 * sign type is read on each verify call, so setSignType must run before verifyPurchase to apply.
 * Callbacks reach the view only if it is non-null when they arrive.
 */
package pay.presenter

import android.util.Log
import app.mvp.BasePresenter
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import com.torrora.android.sdk.pay.PayService
import org.json.JSONObject
import udek.ConfigManager

class BillingPresenter(view: BillingView) : BasePresenter<BillingView>(view) {

    companion object {
        private const val TAG = "QGBillingV5Presenter"
    }

    private var signType = "SIGNATURE-V3"

    fun verifyPurchase(purchase: Purchase) {
        PayService.instance.verify(purchase, signType, object : HttpCallback<JSONObject> {
            override fun onFailed(error: HttpError) {
                Log.e(TAG, "verify purchase failed $error")
                view?.onVerifyPurchaseFail(purchase, error)
            }

            override fun onSuccess(result: JSONObject) {
                val data = result.optJSONObject("data")
                var isSandBox = false
                data?.let {
                    val message = it.optString("message")
                    Log.d(TAG, "verify purchase message $message")
                    // A missing isSandbox defaults to -1, so only an explicit 1 marks sandbox; 0
                    // or absent gives false.
                    isSandBox = it.optInt("isSandbox", -1) == 1
                }
                // Runs even when "data" is null, with isSandBox left false.
                view?.onPurchaseComplete(purchase, isSandBox)
            }
        })
    }

    fun createOrder(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {
        // Stops early so no order request is sent without a user.
        if (ConfigManager.userData() == null) {
            view?.onCreateOrderFail("user not logged in")
            return
        }
        PayService.instance.createOrder(orderInfo, roleInfo, object : HttpCallback<JSONObject> {
            override fun onFailed(error: HttpError) {
                view?.onCreateOrderFail(error.message)
            }

            override fun onSuccess(result: JSONObject) {
                val data = result.optJSONObject("data")
                data?.let {
                    // optString yields "" for a missing key, so an empty order number becomes null
                    // and falls through to the failure path.
                    val orderNo = it.optString("orderNo").ifEmpty { null }
                    orderNo?.let { orderNoIt ->
                        view?.launchBilling(orderInfo.goodsId, orderNoIt)
                        // Returns from onSuccess, skipping the failure report below.
                        return
                    }
                }
                // The whole response goes to onCreateOrderFail so the server payload stays visible.
                view?.onCreateOrderFail(result.toString())
            }
        })
    }

    fun setSignType(signType: String) {
        this.signType = signType
    }
}
