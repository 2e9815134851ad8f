package core

import android.app.AlertDialog
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.QGSdkManager

/**
 * The user-center menu: one row per item, ids 1 to 4 in UserCenterApi's order.
 */
object MenuHolder {
    val userCenterMenu = UserCenterMenu()

    class UserCenterMenu {
        private val items = arrayOf("User center", "Service", "Customer service", "Log out")

        /**
         * Shown over the SDK's current activity. A tap closes the menu, then reports the row and
         * its id.
         */
        fun show(listener: UserCenterMenuListener) {
            val activity = QGSdkManager.getInstance().currentActivity() ?: run {
                Log.w("QGUserCenterMenu", "no current activity to show the menu on")
                return
            }
            val list = LinearLayout(activity)
            list.orientation = LinearLayout.VERTICAL
            val dialog = AlertDialog.Builder(activity).setView(list).create()
            items.forEachIndexed { index, label ->
                val row = TextView(activity)
                row.text = label
                row.setPadding(48, 32, 48, 32)
                row.setOnClickListener {
                    dialog.dismiss()
                    listener.onItemClick(it, (index + 1).toShort())
                }
                list.addView(row)
            }
            dialog.show()
        }
    }
}
