package com.torrora.android.sdk.listener

/** Told of account-switch events by name ("start", "success", "failed", "cancel"), with a message on failure. */
fun interface SwitchAccountEventTraceListener {
    fun onEvent(event: String, message: String?)
}
