package com.torrora.android.sdk.http.bean

/**
 * One way to pay offered by the server's pay check ("firstPy"): its label and its pay type code.
 */
data class PayType(val title: String = "", val payType: String = "")
