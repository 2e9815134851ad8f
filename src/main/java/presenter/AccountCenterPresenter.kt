package presenter

import app.mvp.BasePresenter
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject
import udek.ConfigManager

/**
 * Loads the user-center data (wallet, bind info) as soon as the screen creates it, since the
 * screen has no other place that asks for it.
 */
class AccountCenterPresenter(view: View) : BasePresenter<AccountCenterPresenter.View>(view) {
    interface View {
        fun refreshUserInfo()
        fun onMessage(message: String)
    }

    init {
        // The screen closes at once without a user, so there is nothing to load then.
        if (ConfigManager.userData() != null) {
            loadUserCenter()
        }
    }

    private fun loadUserCenter() {
        SDKHttpUtils.post("/v1/user/userCenter", HashMap(), object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                ConfigManager.setUserCenterData(result.optJSONObject("data") ?: JSONObject())
                view?.refreshUserInfo()
            }

            override fun onFailed(error: HttpError) {
                view?.onMessage(error.message)
            }
        })
    }
}
