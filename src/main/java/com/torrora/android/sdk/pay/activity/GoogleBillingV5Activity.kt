/*
 * Runs one in-app or subscription payment for the current PayManager order through the Play
 * Billing client, reports the outcome to the SDK pay callbacks, then closes itself. onCreate picks
 * a sign type, then either returns success straight away when adZhifuSwt is on or connects
 * billing. Once connected, it checks product-details support and falls back to
 * GoogleBillingV4Activity when that is unsupported. Otherwise it looks for an existing matching
 * purchase to reuse before querying product details, and then asks the presenter to create a
 * server order, which comes back through launchBilling. Purchase results reach handlePurchase
 * through WeakBillingListener, and the presenter's verification answers through onPurchaseComplete
 * or onVerifyPurchaseFail. Every exit path ends in finishActivity.
 */
package com.torrora.android.sdk.pay.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import report.PayEventReporter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.HttpError
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.GoogleBillingManager
import com.torrora.android.sdk.pay.PayManager
import com.torrora.android.sdk.pay.PendingPurchaseStore
import java.lang.ref.WeakReference
import logging.ErrorLogger
import pay.presenter.BillingPresenter
import pay.presenter.BillingView
import dialog.PayDialog
import udek.CallbackRegistry
import udek.ConfigHolder
import udek.ConfigManager

// 使用 GoogleBillingManager 实现
class GoogleBillingV5Activity : MvpBaseActivity<BillingPresenter>(), BillingView, PayDialog.UserCancelBack {
    /**
     * True unless the order's skuType equals SUBS; it selects the sign type, the purchase and
     * product query type, and the subscription branch in processPurchase.
     */
    private var isInApp = true
    /**
     * Disconnected and set to null in onDestroy, so any billing callback arriving after that turns
     * each later billingManager call into a no-op.
     */
    private var billingManager: GoogleBillingManager? = GoogleBillingManager()
    /**
     * Cleared once launchBilling has handed off to the billing flow, after which dialog cancels
     * are no longer reported.
     */
    private var canCancel = true

    // 弱引用包装，避免内存泄漏
    class WeakBillingListener(activity: GoogleBillingV5Activity) : GoogleBillingManager.PurchaseCallback {
        private val activityRef = WeakReference(activity)

        override fun onCancel() {
            activityRef.get()?.notifyPayCancel()
        }

        override fun onPurchase(purchase: Purchase) {
            // Loading stays visible while handlePurchase hands the purchase to asynchronous server
            // verification.
            activityRef.get()?.showLoading("")
            activityRef.get()?.handlePurchase(purchase)
        }

        override fun onError(message: String) {
            activityRef.get()?.finishActivityForError(message)
        }
    }

    override fun createPresenter(): BillingPresenter {
        return BillingPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")
        // If the order info cannot be read, the activity closes without calling any pay callback.
        try {
            PayManager.getInstance().orderInfo.changeType(30)
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
            finishActivity()
            return
        }
        isInApp = PayManager.getInstance().orderInfo.skuType != BillingClient.ProductType.SUBS

        // Subscriptions sign with SUBSCRIPTIONS-V3 and everything else with SIGNATURE-V3; the
        // single-game check below overrides both.
        presenter.setSignType(if (isInApp) "SIGNATURE-V3" else "SUBSCRIPTIONS-V3")
        if (ConfigManager.config().productConfig.isSingleGame) {
            presenter.setSignType("SINGLEPLAYERGAME-V3")
        }

        // With adZhifuSwt on, billing is skipped entirely: the order is reported, success is
        // returned with an empty second order id, and the activity closes.
        if (ConfigManager.config().productConfig.adZhifuSwt) {
            val order = PayManager.getInstance().orderInfo
            Log.d(TAG, "pay report test $order")
            PayEventReporter.reportPay(
                order.amount.toString(), order.productOrderId, "", order.goodsId,
                order.orderSubject, order.suggestCurrency, null
            )
            val callback = QGSdkManager.getInstance().payCallback
            callback?.onPaySuccess(order.productOrderId, "", order.goodsId, order.extrasParams)
            finishActivity()
            return
        }

        // 连接 Billing
        billingManager?.connect(this, object : GoogleBillingManager.ConnectListener {
            override fun onConnectSuccess() {
                checkProductSupport()
            }

            override fun onConnectFailed(message: String) {
                finishActivityForError(message)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager?.disconnect()
        billingManager = null
    }

    override fun onUserCancel() {
        if (canCancel) {
            notifyPayCancel()
        }
    }

    /**
     * 检查商品是否支持并决定支付流程
     */
    private fun checkProductSupport() {
        // Without product-details support, the payment is handed to GoogleBillingV4Activity and
        // this activity closes.
        billingManager?.checkProductDetails(applicationContext) { isSupport ->
            if (!isSupport) {
                Log.w(TAG, "not support ProductDetail")
                GoogleBillingV4Activity.start(this)
                finishActivity()
                return@checkProductDetails
            }

            // 先查询已有的购买记录
            billingManager?.queryPurchases(
                applicationContext,
                isInApp,
                WeakReference { success, list, errorMsg ->
                    if (success) {
                        // 查找可复用的订单
                        val found = list.find {
                            // Only each purchase's first product id is compared with goodsId, and
                            // pending purchases are not reused. For example, products [coin_100]
                            // in state PURCHASED with goodsId coin_100 goes to processPurchase
                            // with no new order.
                            it.products[0] == PayManager.getInstance().orderInfo.goodsId &&
                            it.purchaseState == Purchase.PurchaseState.PURCHASED
                        }
                        if (found != null) {
                            processPurchase(found)
                            return@WeakReference
                        }
                        // No reusable purchase was found, so the flow continues to the product
                        // query and server order creation.
                        querySkuDetail()
                    } else {
                        finishActivityForError(errorMsg)
                    }
                }
            )
        }
    }

    private fun querySkuDetail() {
        Log.d(TAG, "querySkuDetail")
        val productId = PayManager.getInstance().orderInfo.goodsId

        // The returned detail is unused; success only gates order creation. Failure is wrapped in
        // runOnUiThread so the toast runs on the main thread.
        billingManager?.queryProductDetails(productId, isInApp) { success, detail, errorMsg ->
            if (success) {
                presenter.createOrder(
                    PayManager.getInstance().orderInfo,
                    PayManager.getInstance().roleInfo
                )
            } else {
                runOnUiThread {
                    showLongToast(errorMsg)
                    finishActivityForError(errorMsg)
                }
            }
        }
    }

    override fun launchBilling(goodsId: String, quickOrderId: String) {
        // The server order number is stored both as qkOrderNo and as the current profile id before
        // it is passed, with the user id, to startBilling.
        PayManager.getInstance().orderInfo.setQkOrderNo(quickOrderId)
        dismissLoading()
        PayManager.getInstance().setProfileId(quickOrderId)

        // Falls back to an empty uid when no user data is available.
        val uid = ConfigManager.userData()?.uid ?: ""

        try {
            billingManager?.startBilling(
                this,
                goodsId,
                uid,
                quickOrderId,
                WeakBillingListener(this)
            )
        } catch (e: Throwable) {
            Log.w(TAG, "launchBilling " + e.message)
            finishActivityForError("launchBilling " + e.message)
        }
        // From here on, onUserCancel ignores dialog cancels.
        canCancel = false
    }

    /**
     * 处理购买结果
     */
    private fun handlePurchase(purchase: Purchase) {
        // The purchase's profile id ties it to an order; without it, the payment is reported as
        // failed and verification never starts.
        val profileId = purchase.accountIdentifiers?.obfuscatedProfileId
        if (profileId == null) {
            finishActivityForError("purchase obfuscatedProfileId is null")
            return
        }

        PayManager.getInstance().setProfileId(profileId)

        // 单机游戏：先保存订单信息，并回调支付成功
        if (ConfigManager.config().productConfig.isSingleGame) {
            PendingPurchaseStore.save(profileId, purchase.originalJson)

            runOnUiThread { notifyPaySuccess(purchase, false) }
        }

        presenter.verifyPurchase(purchase)
    }

    override fun onCreateOrderFail(msg: String) {
        showLongToast(msg)
        ErrorLogger.log("create order failed", msg)
        finishActivityForError(msg)
    }

    override fun onVerifyPurchaseFail(purchase: Purchase, responseError: HttpError) {
        try {
            // Only positive error ids are passed back to the billing manager; the catch keeps an
            // exception here from skipping the toast and the finish.
            if (responseError.errorId > 0) {
                billingManager?.reportPurchaseError(this, purchase, responseError.errorId)
            }
        } catch (e: Exception) {
            Log.w(TAG, "onVerifyPurchaseFail getErrorId exception " + e.message)
        }

        val msg = responseError.message
        showLongToast(msg)
        ErrorLogger.log("verify purchase failed", msg)

        // Single-game mode has already reported success in handlePurchase, so it closes without
        // calling onPayFailed.
        if (ConfigManager.config().productConfig.isSingleGame) {
            finishActivity()
        } else {
            finishActivityForError(msg)
        }
    }

    override fun onPurchaseComplete(purchase: Purchase, isConsumed: Boolean) {
        // 单机游戏直接结束
        if (ConfigManager.config().productConfig.isSingleGame) {
            finishActivity()
            return
        }

        // Consumption must succeed before the upload and the success callbacks; a consume failure
        // is reported as a payment failure.
        billingManager?.consumePurchase(this, purchase) { success, errorMsg ->
            if (success) {
                uploadPayInfo(purchase, isConsumed)
                runOnUiThread { notifyPaySuccess(purchase, isConsumed) }
                finishActivity()
            } else {
                finishActivityForError(errorMsg)
            }
        }
    }

    /**
     * Shared failure exit: reports the product order id and the qk order number with the message,
     * then closes.
     */
    private fun finishActivityForError(error: String) {
        Log.d(TAG, "finishActivityForError: $error")
        val callback = QGSdkManager.getInstance().payCallback
        callback.onPayFailed(
            PayManager.getInstance().orderInfo.productOrderId,
            PayManager.getInstance().orderInfo.qkOrderNo,
            error
        )
        finishActivity()
    }

    //回调商户
    private fun notifyPaySuccess(purchase: Purchase, consumed: Boolean) {
        // Both the generic pay callback and the purchase-aware Google callback fire, and only the
        // latter receives the consumed flag and the Purchase.
        val orderInfo = PayManager.getInstance().orderInfo
        val callback = QGSdkManager.getInstance().payCallback
        callback.onPaySuccess(
            orderInfo.productOrderId, orderInfo.qkOrderNo,
            orderInfo.goodsId, orderInfo.extrasParams
        )
        val googlePayCallback = QGSdkManager.getInstance().googlePayCallback
        googlePayCallback.onPaySuccessWithPurchase(
            orderInfo.productOrderId, orderInfo.qkOrderNo, consumed, purchase
        )
    }

    private fun notifyPayCancel() {
        val callback = QGSdkManager.getInstance().payCallback
        callback.onPayCancel(
            PayManager.getInstance().orderInfo.productOrderId,
            PayManager.getInstance().orderInfo.qkOrderNo, "cancel"
        )
        finishActivity()
    }

    /**
     * dismissLoading is guarded so that finish() runs even if dismissing the dialog throws.
     */
    private fun finishActivity() {
        try {
            dismissLoading()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finish()
    }

    private fun processPurchase(purchase: Purchase) {
        val profileId = purchase.accountIdentifiers?.obfuscatedProfileId
        // If the profile id matches a stored order, that order becomes current, so later callbacks
        // report its ids instead of the order that opened this activity.
        if (!profileId.isNullOrEmpty()) {
            PayManager.getInstance().findOrderInfo(profileId)?.let { PayManager.getInstance().updateOrderInfo(it) }
        }

        // 单机游戏：已保存的订单补报支付信息，未保存的先保存并回调支付成功
        if (ConfigManager.config().productConfig.isSingleGame && profileId != null ) {
            if (PendingPurchaseStore.contains(profileId)) {
                // If the purchase was already saved, it is consumed and uploaded whatever the
                // consume result; otherwise it is saved and success is reported with consumed set
                // to true.
                billingManager?.consumePurchase(this, purchase) { _, _ ->
                    uploadPayInfo(purchase, false)
                }
            } else {
                PendingPurchaseStore.save(profileId, purchase.originalJson)

                runOnUiThread { notifyPaySuccess(purchase, true) }
            }
        }

        // Subscriptions: an unacknowledged purchase with a profile id is verified. One without a
        // profile id is consumed, reported through onGooglePlaySub and failed. An acknowledged one
        // goes on to a fresh product query and order. In-app purchases are always verified.
        if (!isInApp) {
            val hasObfuscateAccount = purchase.accountIdentifiers?.let {
                !TextUtils.isEmpty(it.obfuscatedProfileId)
            } ?: false

            if (!purchase.isAcknowledged) {
                // 订阅订单没有 ProfileId 时，回调订阅状态并结束
                if (!hasObfuscateAccount) {
                    billingManager?.consumePurchase(this, purchase) { success, error ->
                        CallbackRegistry.getSdkCallback().onGooglePlaySub(
                            purchase.products[0], purchase.accountIdentifiers?.obfuscatedProfileId,
                            purchase.isAutoRenewing, success
                        )
                    }
                    finishActivityForError("you already had the sku")
                } else {
                    presenter.verifyPurchase(purchase)
                }
            } else {
                querySkuDetail()
            }
        } else {
            presenter.verifyPurchase(purchase)
        }
    }

    private fun uploadPayInfo(purchase: Purchase, consumed: Boolean) {
        Log.d(TAG, "uploadPayInfo " + purchase.products[0])

        // Returns silently when the purchase has no account identifiers or no profile id.
        val account = purchase.accountIdentifiers ?: return
        val profileId = account.obfuscatedProfileId
        if (TextUtils.isEmpty(profileId)) return

        try {
            // Consumed sandbox orders are cleared locally without being reported.
            if (consumed && ConfigHolder.config.isSandbox) {
                Log.d(TAG, "uploadPayInfo skip sandbox order")
                PayManager.getInstance().clearOrder(profileId)
                return
            }

            val curOrderInfo = PayManager.getInstance().orderInfo
            val orderInfo = PayManager.getInstance().findOrderInfo(profileId)

            // Only the trade number prefers the stored order. For example, with stored order P1
            // and current order P2, P1 is reported alongside P2's amount, goods and currency.
            val outTradeNo = orderInfo?.productOrderId ?: curOrderInfo.productOrderId
            PayEventReporter.reportPay(
                curOrderInfo.amount.toString(), outTradeNo, profileId, curOrderInfo.goodsId,
                curOrderInfo.orderSubject, curOrderInfo.suggestCurrency, purchase
            )

            // The stored order is cleared after the report; exceptions are only logged, so the
            // calling flow still notifies and finishes.
            PayManager.getInstance().clearOrder(profileId)
        } catch (e: Exception) {
            Log.e(TAG, "uploadPayInfo exception: " + e.message)
        }
    }

    companion object {
        private const val TAG = "QGPayBillingV5Act"
    }
}
