package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.pay.PayManager

/**
 * Where GoogleBillingV5Activity sends a payment when this device's Play Store answers no product
 * details. The billing library here has no purchase flow without them, so the order fails with
 * that reason and the screen closes.
 */
class GoogleBillingV4Activity : BaseActivity() {

    companion object {
        private const val TAG = "QGPayBillingV4Act"

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleBillingV4Activity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val msg = "Google Play Store too old for product details; update it to pay"
        Log.w(TAG, msg)
        val order = PayManager.getInstance().orderInfo
        QGSdkManager.getInstance().payCallback.onPayFailed(order.productOrderId, order.qkOrderNo, msg)
        finish()
    }
}
