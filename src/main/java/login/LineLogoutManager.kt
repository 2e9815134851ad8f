package login

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.linecorp.linesdk.api.LineApiClient

/**
 * Signs the LINE account out of the app. LINE's logout is a blocking call, so it runs on its own
 * thread and the callback comes back on the main thread.
 */
class LineLogoutManager {
    private var callback: LogoutCallback? = null

    fun setLogoutCallback(callback: LogoutCallback) {
        this.callback = callback
    }

    fun logout() {
        Thread {
            val response = LineApiClient.getInstance().logout()
            if (!response.isSuccess) {
                Log.w("ThirdLoginHelper", "line logout: no LINE session to revoke")
            }
            Handler(Looper.getMainLooper()).post { callback?.onLogout() }
        }.start()
    }
}
