/*
 * Sends a logout to one third-party provider, chosen by a numeric string code. Each provider's
 * logout manager is paired with that provider's logging callback. Managers are built fresh on each
 * call, except the play game one, which comes from getInstance. The qoo case goes straight through
 * PaymentLauncher. Any Exception raised by a provider is caught and logged as a warning, so it
 * does not reach the caller.
 */
package login

import android.app.Activity
import android.util.Log

object ThirdLoginHelper {
    private const val TAG = "ThirdLoginHelper"

    fun logout(activity: Activity, openType: String) {
        try {
            Log.d(TAG, "thirdLogout openType $openType")
            // A code with no branch, such as "7", does nothing beyond the debug log above.
            when (openType) {
                "8" -> {
                    //google登出
                    GoogleLogoutManager().apply {
                        // In every manager branch, the callback is set before logout() is called
                        // on the same instance.
                        setLogoutCallback(activity, GoogleLogoutCallback())
                        logout()
                    }
                }
                "6" -> {
                    //facebook登出
                    FacebookLogoutManager().apply {
                        setLogoutCallback(FacebookLogoutCallback())
                        logout()
                    }
                }
                "17" -> {
                    //playgame登出
                    PlayGameLogoutManager.getInstance(activity).apply {
                        setLogoutCallback(PlayGameLogoutCallback())
                        logout()
                    }
                }
                "11" -> {
                    //line登出
                    LineLogoutManager().apply {
                        setLogoutCallback(LineLogoutCallback())
                        logout()
                    }
                }
                "9" -> {
                    //naver登出
                    NaverLogoutManager().apply {
                        setLogoutCallback(NaverLogoutCallback())
                        // Naver gets the activity at logout time rather than when its callback is
                        // set.
                        logout(activity)
                    }
                }
                "10" -> {
                    //twitter登出
                    TwitterLogoutManager().apply {
                        setLogoutCallback(TwitterLogoutCallback())
                        logout()
                    }
                }
                "24" -> {
                    //qoo登出
                    PaymentLauncher.logout(activity, QooLogoutCallback())
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "logout exception ${e.message}")
        }
    }
}
