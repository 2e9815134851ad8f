package util

import android.app.Activity
import android.app.AlertDialog
import android.widget.Toast

object DialogHelper {

    /**
     * Shows the message in a dialog with an OK button. Nothing is shown without a live activity.
     */
    fun showError(activity: Activity?, msg: String?) {
        if (activity == null || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showToast(activity: Activity?, msg: String?) {
        if (activity == null || activity.isFinishing) return
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
