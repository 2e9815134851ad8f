/*
 * A singleton implementation of UserCenterApi that forwards each user-center call to
 * UserCenterApi.UserCenterHelper and passes itself as the api. It also supplies login fragment
 * instances. Checks for config and readiness happen in the helper, not here.
 */
package app.usercenter

import android.app.Activity
import android.content.Intent
import app.auth.EmailLoginFragment
import com.torrora.android.sdk.base.BaseActivity
import udek.ConfigHolder

object UserCenterEntry: UserCenterApi {
    fun showUserCenter(activity: Activity) {
        // The menu is shown only if the helper's config flag allows it.
        UserCenterApi.UserCenterHelper.showUserCenterMenu(this, activity)
    }

    fun openUserCenter(activity: Activity?) {
        UserCenterApi.UserCenterHelper.openUserCenter(this, activity)
    }

    /**
     * loginFragmentEnabled takes precedence over accountCenterEnabled. If neither flag is set,
     * EmailLoginFragment is used.
     */
    fun selectFragment(): BaseLoginFragment {
        // Each branch builds a new instance, so every call returns a separate fragment.
        return when {
            ConfigHolder.config.loginFragmentEnabled -> {
                EmailLoginFragment()
            }
            ConfigHolder.config.accountCenterEnabled -> {
                EmailLoginFragment()
            }
            else -> EmailLoginFragment()
        }
    }

    /**
     * This ignores config and always returns a new EmailLoginFragment.
     */
    fun newFragment(): BaseLoginFragment {
        return EmailLoginFragment()
    }

    fun startUserCenter(activity: Activity?) {
        // When the SDK is ready, this only posts a close event through the helper.
        UserCenterApi.UserCenterHelper.startUserCenter(this, activity)
    }

    fun startBindHelp(activity: Activity, unbind: Boolean, loginOpenType: String) {
        // Passes unbind and loginOpenType through unchanged; the helper turns them into intent
        // extras.
        UserCenterApi.UserCenterHelper.startBindHelp(this, activity, unbind, loginOpenType)
    }

    fun onCreate(activity: BaseActivity) {
    }

    fun onActivityResult(
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    fun trackEvent(params: Map<String, Any>) {
    }
}
