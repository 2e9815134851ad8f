package logging

import android.util.Log

/**
 * Logs an SDK error under a title.
 */
object ErrorLogger {
    private const val TAG = "QGError"

    fun log(title: String, msg: String) {
        Log.e(TAG, "$title: $msg")
    }
}
