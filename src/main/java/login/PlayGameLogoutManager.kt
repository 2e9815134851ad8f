/*
 * Signs out with the games sign-in options on the application context, and calls the callback once
 * the sign-out task completes.
 */
package login

import android.app.Activity
import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * Signs the Google Play Games account out of the app.
 */
class PlayGameLogoutManager private constructor(private val context: Context) {
    private var callback: LogoutCallback? = null

    companion object {
        /**
         * Each call builds a new manager, so a callback set on one instance is not seen by
         * another.
         */
        @JvmStatic
        fun getInstance(activity: Activity): PlayGameLogoutManager = PlayGameLogoutManager(activity.applicationContext)
    }

    fun setLogoutCallback(callback: LogoutCallback) {
        this.callback = callback
    }

    fun logout() {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut()
            .addOnCompleteListener { callback?.onLogout() }
    }
}
