package com.torrora.android.sdk.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/**
 * 响应码是否为 OK
 */
val BillingResult.isSuccess: Boolean
    get() = responseCode == BillingClient.BillingResponseCode.OK
