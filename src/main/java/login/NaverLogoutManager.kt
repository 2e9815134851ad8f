package login

import android.app.Activity
import com.nhn.android.naverlogin.OAuthLogin

/**
 * Signs the Naver account out of the app.
 */
class NaverLogoutManager {
    private var callback: LogoutCallback? = null

    fun setLogoutCallback(callback: LogoutCallback) {
        this.callback = callback
    }

    fun logout(activity: Activity) {
        OAuthLogin.getInstance().logout(activity)
        callback?.onLogout()
    }
}
