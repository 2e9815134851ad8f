package udek

import com.google.gson.Gson
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.http.bean.UserCenterData
import com.torrora.android.sdk.http.bean.UserData
import org.json.JSONObject

/**
 * The SDK's session state: the init data of the game, the logged-in user with its auth token,
 * and the user-center data.
 */
object ConfigManager {
    private val gson = Gson()

    private var initData = InitData()
    private var ready = false
    private var productCode = ""
    private var user: UserData? = null
    private var authToken = ""
    private var userCenterData: UserCenterData? = null
    private var bindChanged = false
    private var bindHelpShowing = false

    /** The loaded init data; an empty one before init. */
    fun config(): InitData = initData

    fun isReady(): Boolean = ready

    fun productCode(): String = productCode

    fun setProductCode(code: String) {
        productCode = code
    }

    fun channelCode(): String = initData.channelCode

    /**
     * Loads the "data" object of the init answer: the init data itself, the login types shown
     * ("loginTypes") and the display switches ("flags").
     */
    fun setInitData(data: JSONObject) {
        initData = gson.fromJson(data.toString(), InitData::class.java)
        val types = data.optJSONObject("loginTypes") ?: JSONObject()
        InitData.showEmailLogin = types.optBoolean("showEmailLogin")
        InitData.showGoogleLogin = types.optBoolean("showGoogleLogin")
        InitData.showFBLogin = types.optBoolean("showFBLogin")
        InitData.showTwitterLogin = types.optBoolean("showTwitterLogin")
        InitData.showLineLogin = types.optBoolean("showLineLogin")
        InitData.showAppleLogin = types.optBoolean("showAppleLogin")
        InitData.showTiktok = types.optBoolean("showTiktok")
        InitData.showNaverLogin = types.optBoolean("showNaverLogin")
        InitData.showCDKeyLogin = types.optBoolean("showCDKeyLogin")
        InitData.showVKLogin = types.optBoolean("showVKLogin")
        InitData.showPlayGameLogin = types.optBoolean("showPlayGameLogin")
        InitData.showTapTapLogin = types.optBoolean("showTapTapLogin")
        val flags = data.optJSONObject("flags") ?: JSONObject()
        ConfigHolder.config.apply {
            userCenterMenuEnabled = flags.optBoolean("userCenterMenuEnabled")
            loginFragmentEnabled = flags.optBoolean("loginFragmentEnabled")
            accountCenterEnabled = flags.optBoolean("accountCenterEnabled")
            mailVerifyOverride = flags.optBoolean("mailVerifyOverride")
            isSandbox = flags.optBoolean("isSandbox")
            showLogo = flags.optBoolean("showLogo")
            hideLogout = flags.optBoolean("hideLogout")
            switchAccount = flags.optBoolean("switchAccount")
            showUid = flags.optBoolean("showUid")
            dmaEnabled = flags.optBoolean("dmaEnabled")
            comoEnabled = flags.optBoolean("comoEnabled")
            hideTrash = flags.optBoolean("hideTrash")
            bindChangeable = flags.optBoolean("bindChangeable")
        }
        ready = true
    }

    fun userAgreementUrl(): String = initData.userAgreementUrl ?: ""

    fun privacyPolicyUrl(): String = initData.privacyPolicyUrl ?: ""

    fun thirdAgreementUrl(): String = initData.thirdAgreementUrl ?: ""

    /** The logged-in user, or null. */
    fun userData(): UserData? = user

    fun authToken(): String = authToken

    /** Makes [userData] current with its token; null logs the user out and drops the user's data. */
    fun setUserData(userData: UserData?, token: String) {
        user = userData
        authToken = if (userData == null) "" else token
        userCenterData = null
        bindChanged = false
    }

    fun userCenterData(): UserCenterData? = userCenterData

    /** Takes the "data" object of the /v1/user/userCenter answer; its bind info, if any, goes to the user. */
    fun setUserCenterData(data: JSONObject) {
        userCenterData = UserCenterData(
            data.optBoolean("showWallet"),
            data.optString("currency"),
            data.optString("amountBalance")
        )
        data.optJSONObject("bindInfo")?.let { user?.bindInfo = gson.fromJson(it.toString(), UserData.BindInfo::class.java) }
    }

    fun userBindInfo(): UserData.BindInfo? = user?.bindInfo

    /** Replaces the user's bind info after a bind, and marks it changed for the game. */
    fun updateBindInfo(bindInfo: JSONObject) {
        user?.bindInfo = gson.fromJson(bindInfo.toString(), UserData.BindInfo::class.java)
        bindChanged = true
    }

    fun isBindChanged(): Boolean = bindChanged

    fun setBindChanged(changed: Boolean) {
        bindChanged = changed
    }

    fun setBindHelpShowing(showing: Boolean) {
        bindHelpShowing = showing
    }
}
