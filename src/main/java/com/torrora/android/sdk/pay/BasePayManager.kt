package com.torrora.android.sdk.pay

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo

/**
 * The payment in progress (order, role, server order id) and the orders kept across restarts,
 * keyed by the profile id a Google Play purchase carries back (the server order number).
 */
open class BasePayManager {
    lateinit var orderInfo: QGOrderInfo
    lateinit var roleInfo: QGRoleInfo
    var orderId: String = ""

    private val gson = Gson()

    open fun startPayment(activity: Activity, orderInfo: QGOrderInfo, roleInfo: QGRoleInfo) {
        this.orderInfo = orderInfo
        this.roleInfo = roleInfo
    }

    /** The current order goes to the store under the profile id its purchase will carry. */
    fun setProfileId(profileId: String) {
        prefs()?.edit()?.putString(profileId, gson.toJson(orderInfo))?.apply()
    }

    fun findOrderInfo(profileId: String): QGOrderInfo? {
        val json = prefs()?.getString(profileId, null) ?: return null
        return gson.fromJson(json, QGOrderInfo::class.java)
    }

    /** A stored order becomes the current one again. */
    fun updateOrderInfo(orderInfo: QGOrderInfo) {
        this.orderInfo = orderInfo
    }

    fun removeOrderInfo(profileId: String) {
        prefs()?.edit()?.remove(profileId)?.apply()
    }

    /** The order is finished: its stored order and its pending purchase are forgotten. */
    fun clearOrder(profileId: String) {
        removeOrderInfo(profileId)
        PendingPurchaseStore.remove(profileId)
    }

    private fun prefs(): SharedPreferences? =
        QGSdkManager.getInstance().context?.getSharedPreferences("qg_pay_orders", Context.MODE_PRIVATE)
}
