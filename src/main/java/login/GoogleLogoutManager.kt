/*
 * Signs out with the default sign-in options; setLogoutCallback must run before logout, since an
 * unset lateinit activity throws.
 */
package login

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * Signs the Google account out of the app.
 */
class GoogleLogoutManager {
    private lateinit var activity: Activity
    private var callback: LogoutCallback? = null

    fun setLogoutCallback(activity: Activity, callback: LogoutCallback) {
        this.activity = activity
        this.callback = callback
    }

    fun logout() {
        // The callback fires once the sign-out task completes, whether it succeeded or failed.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
            .addOnCompleteListener { callback?.onLogout() }
    }
}
