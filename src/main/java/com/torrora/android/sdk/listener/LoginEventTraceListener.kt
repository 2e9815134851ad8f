package com.torrora.android.sdk.listener

/** Told of login events by name, with a message where there is one. */
fun interface LoginEventTraceListener {
    fun onEvent(event: String, message: String?)
}
