/*
 * Runs account deletion as two server calls. checkTrashAccount asks whether the account may be
 * deleted, and trashAccount sends the delete request with a token. Neither method calls the other,
 * so the view chains them by calling trashAccount from its onCheckSuccess.
 */
package app.account.presenter

import app.mvp.BasePresenter
import app.usercenter.AccountApi
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import org.json.JSONObject

class TrashAccountPresenter(view: TrashAccountView) : BasePresenter<TrashAccountPresenter.TrashAccountView>(view) {
    interface TrashAccountView {
        fun onCheckSuccess()
        fun onCheckFailed(msg: String)
        fun onTrashAccountSuccess()
        fun onTrashAccountFailed(msg: String)
    }

    fun checkTrashAccount() {
        AccountApi.checkTrashAccount(object : HttpCallback<JSONObject> {
            // The response body is ignored, and only the arrival of a success callback matters.
            override fun onSuccess(obj: JSONObject) {
                view?.onCheckSuccess()
            }

            override fun onFailed(error: HttpError) {
                view?.onCheckFailed(error.message)
            }
        })
    }

    fun trashAccount(token: String) {
        AccountApi.trashAccount(token, object : HttpCallback<JSONObject> {
            override fun onSuccess(obj: JSONObject) {
                view?.onTrashAccountSuccess()
            }

            override fun onFailed(error: HttpError) {
                // The HttpError message is passed on unchanged, so the view decides what, if
                // anything, to show.
                view?.onTrashAccountFailed(error.message)
            }
        })
    }
}
