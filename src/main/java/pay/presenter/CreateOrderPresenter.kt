/*
 * Creates an order by posting directly to the createOrder endpoint, using the logged-in uid plus
 * fields from QGOrderInfo and QGRoleInfo. The order number is passed to onOrderCreated, and any
 * HTTP or parsing error is passed to onOrderFailed. Unlike BillingPresenter, it has no login
 * guard.
 */
package pay.presenter

import app.mvp.BasePresenter
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject
import udek.ConfigManager

class CreateOrderPresenter(view: CreateOrderView) : BasePresenter<CreateOrderPresenter.CreateOrderView>(view) {
    /**
     * 创建订单
     */
    fun createOrder(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {
        val params: MutableMap<String, Any> = HashMap()
        // A user must be logged in before this call, or !! throws NullPointerException before any
        // request is made.
        params["uid"] = ConfigManager.userData()!!.uid
        params["payType"] = 469
        params["orderSubject"] = orderInfo.orderSubject
        params["productOrderNo"] = orderInfo.productOrderId
        // A null extrasParams is sent as an empty string, as callbackURL is below.
        params["extrasParams"] = orderInfo.extrasParams ?: ""
        params["serverName"] = roleInfo.serverName
        params["roleName"] = roleInfo.roleName
        params["roleId"] = roleInfo.roleId
        params["roleLevel"] = roleInfo.roleLevel
        params["goodsId"] = orderInfo.goodsId
        params["callbackUrl"] = orderInfo.callbackURL ?: ""
        SDKHttpUtils.post("/v1/auth/createOrder", params, object : HttpCallback<JSONObject> {
            override fun onFailed(error: HttpError) {
                view?.onOrderFailed(error.message)
            }

            override fun onSuccess(result: JSONObject) {
                try {
                    view?.let {
                        // getJSONObject throws if "data" is missing, and the catch turns that into
                        // onOrderFailed. A missing orderNo still reaches onOrderCreated as "".
                        val orderNo = result.getJSONObject("data").optString("orderNo")
                        it.onOrderCreated(orderNo)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Concatenating with "" turns a null message into the text "null".
                    view?.onOrderFailed("" + e.message)
                }
            }
        })
    }

    interface CreateOrderView {
        fun onOrderCreated(orderNo: String)
        fun onOrderFailed(msg: String)
    }

}
