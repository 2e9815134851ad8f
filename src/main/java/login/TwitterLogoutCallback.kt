/*
 * Handles the LogoutCallback onLogout hook by writing a Twitter debug log line.
 */
package login

import android.util.Log

private const val TAG = "ThirdLoginHelper"

class TwitterLogoutCallback internal constructor() : LogoutCallback() {

    override fun onLogout() {
        Log.d(TAG, "twitter logout")
    }
}
