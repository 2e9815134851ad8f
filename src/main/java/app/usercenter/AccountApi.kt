package app.usercenter

import android.util.Log
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject
import udek.ConfigManager

/**
 * Account requests of the user center, and the checks the account screens make on opening.
 */
object AccountApi {

    fun changePassword(oldPassword: String, newPassword: String, cb: HttpCallback<JSONObject>) {
        SDKHttpUtils.post("/v1/user/changePassword", mutableMapOf("oldPassword" to oldPassword, "newPassword" to newPassword), cb)
    }

    /** Only pass or fail matters; trashAccount then sends the session's auth token. */
    fun checkTrashAccount(cb: HttpCallback<JSONObject>) {
        SDKHttpUtils.post("/v1/user/checkTrashAccount", mutableMapOf(), cb)
    }

    fun trashAccount(token: String, cb: HttpCallback<JSONObject>) {
        SDKHttpUtils.post("/v1/user/trashAccount", mutableMapOf("token" to token), cb)
    }

    /**
     * A clicked agreement link whose terms are empty opens nothing; it is only logged.
     */
    fun onEmptyAgreement() {
        Log.w("QGAgreement", "agreement content is empty")
    }

    /**
     * The account screens read the init data; opened before init finished, they show its defaults.
     */
    fun initApi() {
        if (!ConfigManager.isReady()) {
            Log.w("QGError", "account screen opened before init finished")
        }
    }
}
