package com.torrora.android.sdk.pay

import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

/**
 * The game backend's order calls for Google Play billing.
 */
class PayService private constructor() {

    companion object {
        val instance = PayService()
    }

    /** Creates the server order for the order's pay type; the answer's data carries orderNo. */
    fun createOrder(orderInfo: QGOrderInfo, roleInfo: QGRoleInfo, cb: HttpCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["payType"] = orderInfo.payType
        params["orderSubject"] = orderInfo.orderSubject
        params["productOrderNo"] = orderInfo.productOrderId
        params["extrasParams"] = orderInfo.extrasParams ?: ""
        params["serverName"] = roleInfo.serverName
        params["roleName"] = roleInfo.roleName
        params["roleId"] = roleInfo.roleId
        params["roleLevel"] = roleInfo.roleLevel
        params["goodsId"] = orderInfo.goodsId
        params["amount"] = "" + orderInfo.amount
        params["currency"] = orderInfo.suggestCurrency
        params["callbackUrl"] = orderInfo.callbackURL ?: ""
        SDKHttpUtils.post("/v1/auth/createOrder", params, cb)
    }

    /** Has the server check the purchase and credit its order; the answer's data carries isSandbox. */
    fun verify(purchase: Purchase, signType: String, cb: HttpCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["orderNo"] = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
        params["goodsId"] = purchase.products.firstOrNull() ?: ""
        params["purchaseToken"] = purchase.purchaseToken
        params["purchaseData"] = purchase.originalJson
        params["signature"] = purchase.signature
        params["signType"] = signType
        SDKHttpUtils.post("/v1/auth/verifyGooglePurchase", params, cb)
    }
}
