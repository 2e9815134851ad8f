/*
 * Static user-center entry points, kept in a helper object nested inside an interface that has no
 * members. The entry points show a floating menu, open the user-center page, post a close event
 * and launch the bind-help screen. Each one takes the calling api instance and an activity.
 * Readiness is checked through ConfigManager.isReady, and the menu also depends on
 * ConfigHolder.config.userCenterMenuEnabled. Menu clicks are routed by a numeric id to the user
 * center, a service web page, the customer-service callback, or logout; guests may first be shown
 * a bind prompt.
 */
package app.usercenter

import account.ui.LogoutDialog
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import udek.CallbackRegistry
import udek.ConfigHolder
import udek.ConfigManager
import core.MenuHolder
import core.UserCenterMenuListener

interface UserCenterApi {
    object UserCenterHelper {
        @JvmStatic
        fun showUserCenterMenu(api: UserCenterApi, activity: Activity) {
            // When the flag is off, nothing is shown and no listener is registered.
            if (!ConfigHolder.config.userCenterMenuEnabled) {
                return
            }
            MenuHolder.userCenterMenu.show(object : UserCenterMenuListener {
                override fun onItemClick(item: View, id: Short) {
                    // The Short id is widened to Int; ids other than 1 to 4 are ignored.
                    when (id.toInt()) {
                        1 -> {
                            // Menu actions use the SDK's current activity, not the activity passed
                            // to this method.
                            QuickGameManager.getInstance()
                                .enterUserCenter(QGSdkManager.getInstance().currentActivity())
                        }
                        2 -> {
                            // Opens QGSdkManager.serviceUrl with an empty title.
                            HWWebViewActivity.openUrl(
                                QGSdkManager.getInstance().currentActivity(), "", QGSdkManager.serviceUrl
                            )
                        }
                        3 -> {
                            CallbackRegistry.getCustomerServiceCallback()
                                .onCustomerServiceClicked()
                        }
                        4 -> {
                            if (ConfigManager.userData() != null) {
                                // The !! relies on the null check just above; userData is read
                                // twice.
                                val user = ConfigManager.userData()!!
                                // A guest is shown the dialog only when guestShowBind is on. In
                                // that case, logout happens later through
                                // BindHelpCallback.onCancel.
                                if (user.isGuest && ConfigManager.config().productConfig.guestShowBind) {
                                    val listener = BindHelpCallback()
                                    val dialog: LogoutDialog =
                                        LogoutDialog(QGSdkManager.getInstance().currentActivity(), true, listener)
                                    dialog.show()
                                    return
                                }
                            }
                            // Reached for users who are not guests, when user data is null, or
                            // when guestShowBind is off.
                            QGSdkManager.getInstance().logout(QGSdkManager.getInstance().currentActivity())
                        }
                    }
                }
            })
        }

        @JvmStatic
        fun openUserCenter(api: UserCenterApi, activity: Activity?) {
            // A null activity and a config that is not ready both give the same warning, and
            // nothing is opened.
            if (activity == null || !ConfigManager.isReady()) {
                Log.w("QGError", "call userCenter fail: init not success")
            } else {
                // The activity is started first, and the SDK manager is then told that the page
                // was opened.
                UserCenterActivity.start(activity)
                QGSdkManager.getInstance().openUserCenterPage(activity)
            }
        }

        @JvmStatic
        fun startUserCenter(api: UserCenterApi, activity: Activity?) {
            // When ready, this only posts UserCenterActivity.CloseEvent on EventBus.getDefault() and returns.
            if (activity != null && ConfigManager.isReady()) {
                EventBus.getDefault().post(UserCenterActivity.CloseEvent())
                return
            }
            Log.w("QGError", "call userCenter fail: init not success")
        }

        @JvmStatic
        fun startBindHelp(api: UserCenterApi, activity: Activity, unbind: Boolean, loginOpenType: String) {
            // The bind-help-showing flag is cleared before the screen is launched.
            ConfigManager.setBindHelpShowing(false)
            val intent: Intent = Intent(activity, ThirdBindHelpActivity::class.java)
            // The "type" extra is "bind" when unbind is false and "unbind" when it is true.
            intent.putExtra("type", if (!unbind) "bind" else "unbind")
            intent.putExtra("openType", loginOpenType)
            // Request code 507 returns the result to this activity's onActivityResult.
            activity.startActivityForResult(intent, 507)
        }

        /**
         * Listener for the guest dialog; only onCancel acts, logging out through the SDK's current
         * activity.
         */
        private class BindHelpCallback : LogoutDialog.LogoutDialogListener {
            override fun onCancel() {
                QGSdkManager.getInstance().logout(QGSdkManager.getInstance().currentActivity())
            }

            override fun onConfirm() {

            }

            override fun onExit() {

            }
        }
    }
}
