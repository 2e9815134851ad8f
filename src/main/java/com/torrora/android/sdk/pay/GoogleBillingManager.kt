/*
 * connect builds the BillingClient and reports setup through ConnectListener; the query, purchase
 * and consume calls read billingClient and fail early while it is null. queryProductDetails caches
 * each found ProductDetails by product id, and startBilling only accepts ids cached there, so the
 * order is connect, query, then purchase. startBilling saves the PurchaseCallback that
 * purchasesUpdatedListener later feeds, the inApp flag from the last query decides whether
 * consumePurchase consumes or acknowledges, and disconnect ends the connection and drops the
 * client and callback.
 */
package com.torrora.android.sdk.pay

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import logging.ErrorLogger
import java.lang.ref.WeakReference

/**
 * One connection to Google Play Billing for one payment screen: owned purchases, product details,
 * the purchase flow and consuming (in-app) or acknowledging (subscriptions) a purchase.
 */
class GoogleBillingManager {

    /**
     * purchasesUpdatedListener calls onPurchase once per purchase in a successful update, onCancel
     * on USER_CANCELED and onError otherwise, a success with an empty list included.
     */
    interface PurchaseCallback {
        fun onCancel()
        fun onPurchase(purchase: Purchase)
        fun onError(message: String)
    }

    /**
     * connect reports setup through this; a later service disconnection is only logged, not
     * reported.
     */
    interface ConnectListener {
        fun onConnectSuccess()
        fun onConnectFailed(message: String)
    }

    companion object {
        private const val TAG = "QGBillingManager"
    }

    private var billingClient: BillingClient? = null
    private var purchaseCallback: PurchaseCallback? = null
    /**
     * Filled by queryProductDetails and read by startBilling; disconnect leaves its entries in
     * place.
     */
    private val productDetails = HashMap<String, ProductDetails>()
    /**
     * Set by the latest queryPurchases or queryProductDetails call, not per purchase: querying a
     * subscription after an in-app product makes consumePurchase acknowledge instead of consume.
     */
    private var inApp = true

    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        val callback = purchaseCallback ?: return@PurchasesUpdatedListener
        when {
            result.isSuccess && !purchases.isNullOrEmpty() -> purchases.forEach { callback.onPurchase(it) }
            result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> callback.onCancel()
            else -> callback.onError(message(result))
        }
    }

    fun connect(activity: Activity, listener: ConnectListener) {
        // The application context keeps the client from holding on to the activity.
        val client = BillingClient.newBuilder(activity.applicationContext)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        // Stored before setup finishes, so callers wait for onConnectSuccess before querying.
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.isSuccess) {
                    listener.onConnectSuccess()
                } else {
                    listener.onConnectFailed(message(billingResult))
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "billing service disconnected")
            }
        })
    }

    /** Whether this Play Store answers product details (billing 5); otherwise the caller falls back. */
    fun checkProductDetails(context: Context, callback: (Boolean) -> Unit) {
        val client = billingClient
        // No client counts as unsupported, so the answer is false before connect.
        callback(client != null && client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).isSuccess)
    }

    fun queryPurchases(
        context: Context,
        inApp: Boolean,
        callback: WeakReference<(Boolean, List<Purchase>, String) -> Unit>
    ) {
        this.inApp = inApp
        val client = billingClient
        // Held while the query runs: the caller's lambda has no other reference and could be collected.
        val listener = callback.get() ?: return
        if (client == null) {
            listener(false, emptyList(), "billing is not connected")
            return
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(productType(inApp)).build()
        client.queryPurchasesAsync(params) { result, purchases ->
            listener(result.isSuccess, purchases, if (result.isSuccess) "" else message(result))
        }
    }

    fun queryProductDetails(productId: String, inApp: Boolean, callback: (Boolean, ProductDetails?, String) -> Unit) {
        this.inApp = inApp
        val client = billingClient
        if (client == null) {
            callback(false, null, "billing is not connected")
            return
        }
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(productType(inApp))
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        // The returned list is searched for the exact id, so a successful answer lacking it
        // reports "not found" instead of success.
        client.queryProductDetailsAsync(params) { result, list ->
            val detail = list.find { it.productId == productId }
            when {
                !result.isSuccess -> callback(false, null, message(result))
                detail == null -> callback(false, null, "product $productId not found")
                else -> {
                    productDetails[productId] = detail
                    callback(true, detail, "")
                }
            }
        }
    }

    /**
     * Opens Google Play's purchase sheet for a queried product. The uid and the server order id go
     * with the purchase as its account and profile ids, so a purchase found later names its order.
     */
    fun startBilling(activity: Activity, goodsId: String, uid: String, orderId: String, callback: PurchaseCallback) {
        val client = billingClient
        val detail = productDetails[goodsId]
        if (client == null || detail == null) {
            callback.onError("product $goodsId has not been queried")
            return
        }
        purchaseCallback = callback
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(detail)
        // Only subscriptions carry offer details; the first offer's token is used, and in-app
        // products skip this.
        detail.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
        // The profile id is later read back by PayService.verify as orderNo and matches the key
        // BasePayManager stores the order under.
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams.build()))
            .setObfuscatedAccountId(uid)
            .setObfuscatedProfileId(orderId)
            .build()
        val result = client.launchBillingFlow(activity, flowParams)
        // Only a failed launch is reported here; the outcome of a launched flow arrives through
        // purchasesUpdatedListener.
        if (!result.isSuccess) {
            callback.onError(message(result))
        }
    }

    /** Consumes an in-app purchase, or acknowledges a subscription, so Google Play keeps it settled. */
    fun consumePurchase(activity: Activity, purchase: Purchase, callback: (Boolean, String) -> Unit) {
        val client = billingClient
        if (client == null) {
            callback(false, "billing is not connected")
            return
        }
        // Consuming lets an in-app product be bought again; subscriptions are acknowledged
        // instead.
        if (inApp) {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.consumeAsync(params) { result, _ ->
                callback(result.isSuccess, if (result.isSuccess) "" else message(result))
            }
        } else if (purchase.isAcknowledged) {
            // An already acknowledged subscription succeeds without another call.
            callback(true, "")
        } else {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.acknowledgePurchase(params) { result ->
                callback(result.isSuccess, if (result.isSuccess) "" else message(result))
            }
        }
    }

    /** Records a purchase the server refused, with the server's error id. */
    fun reportPurchaseError(activity: Activity, purchase: Purchase, errorId: Int) {
        // Only logs the refusal with the purchase's original JSON; the purchase is neither
        // consumed nor acknowledged here.
        ErrorLogger.log("purchase refused ($errorId)", purchase.originalJson)
    }

    fun disconnect() {
        billingClient?.endConnection()
        billingClient = null
        purchaseCallback = null
    }

    private fun productType(inApp: Boolean): String =
        if (inApp) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS

    /**
     * An empty debug message falls back to the code, e.g. code 3 gives "billing error 3".
     */
    private fun message(result: BillingResult): String =
        result.debugMessage.ifEmpty { "billing error ${result.responseCode}" }
}
