package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.pay.PayManager
import udek.ConfigManager

/**
 * The web (H5) payment: the server's H5 pay page (apiUrlH5) for the current order and the chosen
 * pay type. A page URL with status=success marks the order paid; a URL path ending in /close, or
 * the back key, closes the page and reports onPaySuccess when paid, onPayCancel otherwise.
 */
class HWPayActivity : BaseActivity() {

    companion object {
        private const val TAG = "QGHWPayActivity"
        private const val EXTRA_PAY_TYPE = "payType"

        @JvmStatic
        fun start(activity: Activity, payType: String) {
            activity.startActivity(Intent(activity, HWPayActivity::class.java).putExtra(EXTRA_PAY_TYPE, payType))
        }
    }

    private var webView: WebView? = null
    private var paid = false
    private var paidOrderNo: String? = null
    private var reported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val h5Url = PayManager.getInstance().h5PayUrl
        if (h5Url.isEmpty()) {
            Log.w(TAG, "no H5 pay url")
            val order = PayManager.getInstance().orderInfo
            QGSdkManager.getInstance().payCallback.onPayFailed(order.productOrderId, order.qkOrderNo, "no H5 pay url")
            finish()
            return
        }
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = PayWebViewClient()
        setContentView(web)
        webView = web
        web.loadUrl(payUrl(h5Url, intent.getStringExtra(EXTRA_PAY_TYPE) ?: ""))
    }

    override fun onBackPressed() {
        close()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    private fun payUrl(h5Url: String, payType: String): String {
        val order = PayManager.getInstance().orderInfo
        val role = PayManager.getInstance().roleInfo
        val user = ConfigManager.userData()
        return Uri.parse(h5Url).buildUpon()
            .appendQueryParameter("productCode", ConfigManager.productCode())
            .appendQueryParameter("uid", user?.uid ?: "")
            .appendQueryParameter("authToken", ConfigManager.authToken())
            .appendQueryParameter("payType", payType)
            .appendQueryParameter("goodsId", order.goodsId)
            .appendQueryParameter("productOrderNo", order.productOrderId)
            .appendQueryParameter("orderSubject", order.orderSubject)
            .appendQueryParameter("amount", "" + order.amount)
            .appendQueryParameter("currency", order.suggestCurrency)
            .appendQueryParameter("extrasParams", order.extrasParams ?: "")
            .appendQueryParameter("callbackUrl", order.callbackURL ?: "")
            .appendQueryParameter("serverId", role.serverId)
            .appendQueryParameter("serverName", role.serverName)
            .appendQueryParameter("roleId", role.roleId)
            .appendQueryParameter("roleName", role.roleName)
            .appendQueryParameter("roleLevel", role.roleLevel)
            .build()
            .toString()
    }

    private fun close() {
        if (!reported) {
            reported = true
            val order = PayManager.getInstance().orderInfo
            val callback = QGSdkManager.getInstance().payCallback
            if (paid) {
                callback.onPaySuccess(order.productOrderId, paidOrderNo ?: order.qkOrderNo, order.goodsId, order.extrasParams)
            } else {
                callback.onPayCancel(order.productOrderId, order.qkOrderNo, "user cancel")
            }
        }
        finish()
    }

    private inner class PayWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            val uri = Uri.parse(url)
            if (uri.isHierarchical && uri.getQueryParameter("status") == "success") {
                paid = true
                paidOrderNo = uri.getQueryParameter("orderNo")
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (request.url.path?.endsWith("/close") == true) {
                close()
                return true
            }
            return false
        }
    }
}
