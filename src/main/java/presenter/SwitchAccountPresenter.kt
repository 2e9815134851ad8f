package presenter

import accounts.AccountStore
import app.mvp.BasePresenter
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import com.torrora.android.sdk.http.SDKHttpUtils
import event.EventMessage
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import user.UserManager

/**
 * The login screen's requests. A successful login is kept in UserManager until the activity
 * makes it the current user and calls saveUser.
 */
class SwitchAccountPresenter(view: View) : BasePresenter<SwitchAccountPresenter.View>(view) {

    interface View {
        fun onLoginSuccess()
        fun onLoginFailed(msg: String)
        fun onNeedInviteCode()
        fun onEmailCodeFailed(account: String, type: Int, msg: String)
        fun onSendCodeResult(account: String, type: Int)
        fun onResetPasswordSuccess()
        fun showError(msg: String)
    }

    /** The email of the login in progress, remembered on the device by saveUser. */
    private var loginEmail: String? = null
    private var codeEmail = ""
    private var codeType = 0

    /** The uid of the account just logged in. */
    fun getUid(): String? = UserManager.getInstance().currentLogin?.user?.uid

    fun loginWithPassword(email: String, password: String) {
        login("/v1/user/loginByPassword", email, mutableMapOf("email" to email, "password" to password))
    }

    fun loginWithCode(pwdConfig: String, account: String, code: String, tag: String, pwd: String) {
        login("/v1/user/loginByCode", account, mutableMapOf("email" to account, "code" to code))
    }

    @JvmOverloads
    fun register(email: String, code: String?, password: String, referralCode: String = "") {
        login(
            "/v1/user/register", email,
            mutableMapOf("email" to email, "code" to (code ?: ""), "password" to password, "referralCode" to referralCode)
        )
    }

    private fun login(path: String, email: String, params: MutableMap<String, Any>) {
        SDKHttpUtils.post(path, params, object : HttpCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                loginEmail = email
                handleLoginResult(data.getJSONObject("data"))
            }

            override fun onFailed(error: HttpError) {
                view?.onLoginFailed(error.message)
            }
        })
    }

    /**
     * Takes a login answer's data; the login completes unless the account still needs an invite
     * code. null means the activity refused the login, so its email is not remembered.
     */
    fun handleLoginResult(data: JSONObject?) {
        if (data == null) {
            loginEmail = null
            return
        }
        if (UserManager.getInstance().onLoginAnswer(data).needInviteCode()) {
            view?.onNeedInviteCode()
        } else {
            view?.onLoginSuccess()
        }
    }

    /** Remembers the email of the account now current, for the login screen's dropdown. */
    fun saveUser() {
        loginEmail?.let { AccountStore.getInstance().addAccount(it) }
    }

    /** type: 1 register, 2 bind, 4 reset password. */
    fun sendEmailCode(email: String, type: Int) {
        codeEmail = email
        codeType = type
        SDKHttpUtils.post("/v1/user/sendCode", mutableMapOf("email" to email, "type" to type), object : HttpCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view?.onSendCodeResult(email, type)
            }

            override fun onFailed(error: HttpError) {
                view?.onEmailCodeFailed(email, type, error.message)
            }
        })
    }

    fun resendCode() {
        sendEmailCode(codeEmail, codeType)
    }

    fun resetPassword(email: String, code: String, password: String) {
        val params: MutableMap<String, Any> = mutableMapOf("email" to email, "code" to code, "password" to password)
        SDKHttpUtils.post("/v1/user/resetPassword", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view?.onResetPasswordSuccess()
            }

            override fun onFailed(error: HttpError) {
                view?.showError(error.message)
            }
        })
    }

    /**
     * Activates the code for the account just logged in (not yet the current user, so its uid and
     * token are sent here). InviteCodeFragment hears the outcome; on success the login completes.
     */
    fun activeInviteCode(code: String) {
        val login = UserManager.getInstance().currentLogin ?: return
        val params: MutableMap<String, Any> = mutableMapOf("code" to code, "uid" to login.user.uid, "authToken" to login.authToken)
        SDKHttpUtils.post("/v1/user/activeInviteCode", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                EventBus.getDefault().post(EventMessage(ACTION_INVITE_CODE, null, true))
                handleLoginResult(data.getJSONObject("data"))
            }

            override fun onFailed(error: HttpError) {
                EventBus.getDefault().post(EventMessage(ACTION_INVITE_CODE, error.message, false))
            }
        })
    }

    companion object {
        private const val ACTION_INVITE_CODE = "action.active_invite_code"
    }
}
