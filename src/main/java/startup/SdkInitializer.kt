package startup

import android.util.Log
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject
import udek.ConfigManager

/**
 * Loads the game's init data (/v1/system/init for the product code given to init) into
 * ConfigManager.
 */
object SdkInitializer {
    private const val TAG = "QGSdkInitializer"

    /** For screens that need the init data: loads it when init has not managed to yet. */
    fun initialize() {
        if (ConfigManager.isReady() || ConfigManager.productCode().isEmpty()) {
            return
        }
        load { success, message -> Log.d(TAG, "init data reloaded: $success $message") }
    }

    fun load(done: (Boolean, String) -> Unit) {
        SDKHttpUtils.post("/v1/system/init", HashMap(), object : HttpCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val initData = data.optJSONObject("data")
                if (initData == null) {
                    done(false, "init answer has no data")
                    return
                }
                ConfigManager.setInitData(initData)
                QGSdkManager.serviceUrl = ConfigManager.config().serviceUrl
                QGSdkManager.giftUrl = ConfigManager.config().giftUrl
                done(true, "")
            }

            override fun onFailed(error: HttpError) {
                Log.w(TAG, "init failed ${error.message}")
                done(false, error.message)
            }
        })
    }
}
