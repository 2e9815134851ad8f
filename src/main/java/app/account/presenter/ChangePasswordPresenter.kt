/*
 * Sends a password change request through AccountApi and reports the result to the attached view,
 * passing the HttpError message on failure so the view can show why the change was rejected.
 */
package app.account.presenter

import app.mvp.BasePresenter
import app.usercenter.AccountApi
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import org.json.JSONObject

class ChangePasswordPresenter(view: ChangePasswordView) : BasePresenter<ChangePasswordPresenter.ChangePasswordView>(view) {
    interface ChangePasswordView {
        fun onChangePasswordSuccess()
        fun onChangePasswordFailed(msg: String)
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        AccountApi.changePassword(oldPassword, newPassword, object : HttpCallback<JSONObject> {
            override fun onSuccess(obj: JSONObject) {
                // This does nothing when the presenter's view is null, because of the safe call;
                // the response body is not read.
                view?.onChangePasswordSuccess()
            }

            override fun onFailed(error: HttpError) {
                view?.onChangePasswordFailed(error.message)
            }
        })
    }
}
