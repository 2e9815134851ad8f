/*
 * Ignores token results, new tokens and incoming messages, and CallbackRegistry returns it when no
 * Firebase callback is registered.
 */
package udek

import com.google.firebase.messaging.RemoteMessage
import com.torrora.android.sdk.firebase.HWFirebaseCallback

class DefaultFirebaseCallback : HWFirebaseCallback {
    override fun onGetToken(success: Boolean, token: String?) {
    }

    override fun onNewToken(token: String?) {
    }

    override fun onMessageReceived(message: RemoteMessage?) {
    }
}
