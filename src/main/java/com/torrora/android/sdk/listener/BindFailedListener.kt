package com.torrora.android.sdk.listener

/** Told the reason when binding an account fails. */
fun interface BindFailedListener {
    fun onBindFailed(message: String?)
}
