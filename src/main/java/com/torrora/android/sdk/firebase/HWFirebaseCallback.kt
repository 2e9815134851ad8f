package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

/** Told of Firebase messaging tokens and incoming messages. */
interface HWFirebaseCallback {
    fun onGetToken(success: Boolean, token: String?)

    fun onNewToken(token: String?)

    fun onMessageReceived(message: RemoteMessage?)
}
