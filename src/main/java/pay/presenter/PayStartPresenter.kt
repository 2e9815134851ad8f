package pay.presenter

import android.util.Log
import app.mvp.BasePresenter
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.pay.PayManager
import org.json.JSONObject

/**
 * Before payment, posts the goods, role, amount and currency held in the PayManager singleton to
 * checkPath. It then copies any payment options from the response back into PayManager and
 * notifies the view. PayManager's orderInfo and roleInfo must be set before startPayment runs. The
 * view is notified after PayManager is updated, so it can read the new values.
 */
class PayStartPresenter(view: PayStartView) : BasePresenter<PayStartPresenter.PayStartView>(view) {

    interface PayStartView {
        fun onPaymentStarted(jsonObject: JSONObject)
        fun onPaymentFailed(message: String)
    }

    companion object {
        private const val TAG = "QGPayStartPresenter"
    }

    private val checkPath = "/v1/auth/jianchaLayLx"
    fun startPayment() {
        val orderInfo = PayManager.getInstance().orderInfo
        val roleInfo = PayManager.getInstance().roleInfo
        val params: MutableMap<String, Any> = HashMap()
        params["goodsId"] = orderInfo.goodsId
        params["roleLevel"] = roleInfo.roleLevel
        params["roleId"] = roleInfo.roleId
        params["serverId"] = roleInfo.serverId
        // Sends amount as a string, e.g. 4.99 becomes "4.99".
        params["amount"] = "" + orderInfo.amount
        params["currency"] = orderInfo.suggestCurrency
        SDKHttpUtils.post(checkPath, params, object : HttpCallback<JSONObject> {
            override fun onFailed(error: HttpError) {
                view?.onPaymentFailed(error.message)
            }

            override fun onSuccess(result: JSONObject) {
                val data = result.optJSONObject("data")
                data?.let {
                    Log.d(TAG, "payment ret $it")
                    // Each option is written only if its key is present, so absent keys leave
                    // earlier PayManager values unchanged.
                    if (it.has("othpy_type")) {
                        PayManager.getInstance().otherPayType = it.optString("othpy_type")
                    }
                    if (it.has("firstPy")) {
                        PayManager.getInstance().setPayTypes(it.optString("firstPy"))
                    }
                    if (it.has("apiUrlH5")) {
                        PayManager.getInstance().h5PayUrl = it.optString("apiUrlH5")
                        Log.d(TAG, "apiUrlH5=" + PayManager.getInstance())
                    }
                }
                // Runs with the full response even when "data" is null or contains none of the
                // keys.
                view?.onPaymentStarted(result)
            }
        })
    }
}
