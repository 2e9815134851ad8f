package login

import com.facebook.login.LoginManager

/**
 * Signs the Facebook account out of the app.
 */
class FacebookLogoutManager {
    private var callback: LogoutCallback? = null

    fun setLogoutCallback(callback: LogoutCallback) {
        this.callback = callback
    }

    fun logout() {
        LoginManager.getInstance().logOut()
        callback?.onLogout()
    }
}
