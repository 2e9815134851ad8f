package login

import com.twitter.sdk.android.core.TwitterCore

/**
 * Signs the Twitter account out of the app.
 */
class TwitterLogoutManager {
    private var callback: LogoutCallback? = null

    fun setLogoutCallback(callback: LogoutCallback) {
        this.callback = callback
    }

    fun logout() {
        TwitterCore.getInstance().sessionManager.clearActiveSession()
        callback?.onLogout()
    }
}
