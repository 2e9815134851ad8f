package com.torrora.android.sdk.listener

import com.android.billingclient.api.Purchase

/** Told of a Google Play purchase the server verified, with whether it was consumed. */
fun interface GooglePurchaseCallback {
    fun onPaySuccessWithPurchase(productOrderId: String, qkOrderNo: String, consumed: Boolean, purchase: Purchase)
}
