/*
 * Shows the signed-in user's account center: profile details, one bind row per third-party account
 * provider, and side-panel shortcuts such as redeem, gift, share, customer service, logout or
 * switch account, and account deletion. Whether each element is visible comes from
 * ConfigHolder.config, ConfigManager and InitData flags. onCreate opens the screen only when
 * ConfigManager.userData() exists, then runs initViews once to wire views, setupButtons, and
 * refreshLoginState. refreshLoginState runs again whenever binding may have changed: on most
 * activity results and on the "action.userinfo_update" EventBus message. start and finish both
 * call QGSdkManager.notifyActivityChange.
 */
package com.torrora.android.sdk.user.activity

import tracking.SwitchAccountTracker
import account.ui.LogoutDialog
import presenter.AccountCenterPresenter
import app.usercenter.UserCenterEntry
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.DMAOptionUserCenterActivity
import com.torrora.android.sdk.activity.HWModifyPwActivity
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.dma.DMAOptionUI2ConfigActivity
import com.torrora.android.sdk.http.HttpConfig
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.impl.ThirdPartyBinder
import com.torrora.android.sdk.innerbean.ThirdInfo
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.PayManager
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.garvevio.opensdk.util.SdkUtils
import org.json.JSONObject
import event.EventMessage
import udek.CallbackRegistry
import udek.ConfigHolder
import udek.ConfigManager

/**
 * Every view field is nullable and filled by findViewById in initViews, and every access goes
 * through ?., so an id missing from the layout only drops that element instead of crashing.
 */
class UserCenterActivity : MvpBaseActivity<AccountCenterPresenter>(), AccountCenterPresenter.View {
    private var twitterLoginLayout: LinearLayout? = null
    private var roleIdText: TextView? = null
    private var sideAccountLayout: LinearLayout? = null
    private var gameSideLayout: LinearLayout? = null
    private var walletBalanceText: TextView? = null
    private var facebookLoginLayout: LinearLayout? = null
    private var cdKeyLoginLayout: LinearLayout? = null
    private var accountCenterLayout: LinearLayout? = null
    private var logoutText: TextView? = null
    private var roleIdLayout: LinearLayout? = null
    private var lineLoginLayout: LinearLayout? = null
    private var naverLoginLayout: LinearLayout? = null
    private var googleLoginLayout: LinearLayout? = null
    private var headImage: ImageView? = null
    private var emailLoginLayout: LinearLayout? = null
    private var userSideLayout: LinearLayout? = null
    private var bindStatusText: TextView? = null
    private var nickNameText: TextView? = null
    private var giftSideLayout: LinearLayout? = null
    private var playGameLoginLayout: LinearLayout? = null
    private var userIdText: TextView? = null
    private var redeemSideLayout: LinearLayout? = null
    private var vkLoginLayout: LinearLayout? = null
    private var trashLayout: LinearLayout? = null
    private var tapTapLoginLayout: LinearLayout? = null
    private var copyIdText: TextView? = null
    private var fbShareSideLayout: LinearLayout? = null
    private var appleLoginLayout: LinearLayout? = null
    private var customerServiceLayout: LinearLayout? = null
    override fun createPresenter(): AccountCenterPresenter {
        return AccountCenterPresenter(this)
    }

    /**
     * Called by the presenter; it updates only the wallet and nickname, not the bind rows, which
     * need refreshLoginState.
     */
    override fun refreshUserInfo() {
        updateUserInfo()
    }

    /**
     * The activity is finished first, then QGSdkManager is notified with this activity.
     */
    override fun finish() {
        super.finish()
        QGSdkManager.getInstance().notifyActivityChange(this)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Log.d("QGUserCenterAct", "onActivityResult $requestCode")
        super.onActivityResult(requestCode, resultCode, data)
        // A 506 result is handled only when it is RESULT_OK and carries data. The loading
        // indicator shown here is dismissed only by a later "action.userinfo_update" or
        // "action.show_alert" message in onUserInfoUpdateEvent. A 506 result that is cancelled or
        // has no data does not refresh the screen.
        if (requestCode == 506) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    showLoading("")
                    UserCenterEntry.onActivityResult(this, requestCode, resultCode, data)
                } else {
                    Log.e("QGUserCenterAct", "onActivityResult data is null")
                }
            }
        } else {
            // A successful 507 result reports the current uid, the isBindChanged flag and the bind
            // info to the registered bind callback before the refresh. Every request code other
            // than 506, including a failed 507, falls through to refreshLoginState.
            if (requestCode == 507 && resultCode == RESULT_OK) {
                val isBindChanged = ConfigManager.isBindChanged()
                CallbackRegistry.getUserBindCallback().onBindInfoChanged(ConfigManager.userData()?.uid, isBindChanged, ConfigManager.userBindInfo())
            }
            refreshLoginState()
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes the activity first, so the exit callback fires after
        // finishing has started.
        super.onBackPressed()
        // 回调通知
        CallbackRegistry.getUserBindCallback().onexitUserCenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_accountcenter)
        // With no user data the activity finishes before initViews, so every view field stays
        // null, and onPause and onResume then touch nothing.
        if (ConfigManager.userData() == null) {
            Log.d("QGUserCenterAct", "authToken is null")
            showToast(R.string.qg_login_first)
            finish()
            return
        }
        initViews()
        setupButtons()
        refreshLoginState()
    }

    override fun onMessage(message: String) {}

    override fun onPause() {
        super.onPause()
        // The content is hidden while paused and shown again in onResume. The logout dialog also
        // hides it and restores it through its listener.
        accountCenterLayout?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        accountCenterLayout?.visibility = View.VISIBLE
        ConfigManager.channelCode()
    }

    /**
     * EventBus handler on the main thread. It reacts to two actions and ignores all others, and
     * both branches dismiss the loading started in onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdateEvent(event: EventMessage) {
        if (event.action == "action.userinfo_update") {
            dismissLoading()
            refreshLoginState()
        } else if (event.action == "action.show_alert") {
            dismissLoading()
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle(R.string.hw_gameTips_title)
            builder.setMessage(event.message)
            // A null listener means the OK button only dismisses the dialog. Because touches
            // outside are blocked, the user must press OK or Back.
            builder.setPositiveButton(R.string.hw_network_dialog_ok, null)
            val dialog =
                builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    override fun overridePendingTransition(
        enterAnim: Int,
        exitAnim: Int
    ) {
        super.overridePendingTransition(enterAnim, exitAnim)
    }

    /**
     * The data parameter is the Base64 of the JSON {productCode, uid}, URL-encoded. NO_WRAP keeps
     * line breaks out of the query. The sign is the MD5 of "productCode=<code>&uid=<uid>&" followed by the
     * fixed key string.
     */
    private fun buildRedeemUrl(): String { //redeem final url
        Log.d("QGUserCenterAct", "start load RedeemCode.")
        val dataJson = JSONObject()
        // The JSON keys go in the same order, productCode then uid, as the signed string below.
        // The resulting URL has the form baseUrl +
        // "/secent/uorderCent?clientLang=…&data=…&sign=…".
        try {
            dataJson.put("productCode", ConfigManager.productCode())
            dataJson.put("uid", ConfigManager.userData()?.uid)
        } catch (e: Exception) {

        }
        val rawSign = "productCode=" + ConfigManager.productCode() + "&uid=" + ConfigManager.userData()?.uid + "&" + "SIGN_KEY_PLACEHOLDER"
        val sign = SdkUtils.md5(rawSign)
        // toByteArray uses UTF-8. Standard Base64 can contain '+', '/' and '=', which Uri.encode
        // escapes so they survive in the query.
        val encodedData = Base64.encode(dataJson.toString().toByteArray(), Base64.NO_WRAP)
        return HttpConfig.baseUrl + "/secent/uorderCent" + "?" + "clientLang=" + SdkUtils.language() + "&" + "data=" + Uri.encode(String(encodedData)) + "&" + "sign=" + sign
    }

    private fun initViews() {
        headImage = findViewById(R.id.account_center_user_head)
        accountCenterLayout = findViewById(R.id.account_center)
        logoutText = findViewById(R.id.tv_logoutAccount)
        trashLayout = findViewById(R.id.ll_trash)
        roleIdText = findViewById(R.id.tv_accountCenter_role_id)
        copyIdText = findViewById(R.id.tv_accountCenter_copy)
        roleIdLayout = findViewById(R.id.accountCenter_role_id)
        googleLoginLayout = findViewById(R.id.accountCenter_google)
        tapTapLoginLayout = findViewById(R.id.accountCenter_taptap)
        naverLoginLayout = findViewById(R.id.accountCenter_naver)
        facebookLoginLayout = findViewById(R.id.accountCenter_facebook)
        appleLoginLayout = findViewById(R.id.accountCenter_apple)
        emailLoginLayout = findViewById(R.id.accountCenter_email)
        cdKeyLoginLayout = findViewById(R.id.accountCenter_cdkey)
        twitterLoginLayout = findViewById(R.id.accountCenter_twitter)
        lineLoginLayout = findViewById(R.id.accountCenter_line)
        vkLoginLayout = findViewById(R.id.accountCenter_vk)
        playGameLoginLayout = findViewById(R.id.accountCenter_play)
        // 右侧区域
        sideAccountLayout = findViewById(R.id.ll_account_side)
        userSideLayout = findViewById(R.id.ll_account_side_user)
        gameSideLayout = findViewById(R.id.ll_account_side_game)
        giftSideLayout = findViewById(R.id.ll_account_side_gift)
        fbShareSideLayout = findViewById(R.id.ll_account_side_fbshare)
        redeemSideLayout = findViewById(R.id.ll_account_side_redeem)
        customerServiceLayout = findViewById(R.id.ll_custom_service)
        bindStatusText = findViewById(R.id.tv_bindStatus)
        nickNameText = findViewById(R.id.tv_nick_name)
        walletBalanceText = findViewById(R.id.tv_wallet_balance)
        userIdText = findViewById(R.id.tv_userId)

        // The switchAccount flag both relabels the logout text here and chooses the click branch
        // in the listener below. hideLogout hides the text regardless.
        if (ConfigHolder.config.hideLogout) {
            logoutText?.visibility = View.GONE
        }
        if (ConfigHolder.config.switchAccount) {
            logoutText?.text = getString(R.string.hw_switch_account)
        }
        findViewById<View>(R.id.fl_finish)?.setOnClickListener { onBackPressed() }
        // The role id row appears only when QGSdkManager.roleId is non-empty. The copy listener
        // reads roleId again at click time.
        if (!TextUtils.isEmpty(QGSdkManager.roleId)) {
            roleIdLayout?.visibility = View.VISIBLE
            roleIdText?.text = QGSdkManager.roleId
            copyIdText?.setOnClickListener {
                Log.d("QGUserCenterAct", "copy btn")
                val clipboard =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip =
                    ClipData.newPlainText("Label", QGSdkManager.roleId)
                clipboard.setPrimaryClip(clip)
                showToast(getString(R.string.hw_accountCenter_copy_success))
            }
        }

        if (ConfigHolder.config.showUid) {
            userIdText?.visibility = View.VISIBLE
            // A null uid shows as "uid: " with nothing after it.
            userIdText?.text = "uid: ${ConfigManager.userData()?.uid ?: ""}"
        }

        // The click does nothing if user data has become null by then. In logout mode the center
        // is hidden before the dialog shows, and each of the three listener methods makes it
        // visible again.
        logoutText?.setOnClickListener {
            if (ConfigManager.userData() != null) {
                if (ConfigHolder.config.switchAccount) {
                    SwitchAccountTracker.track()
                    SwitchAccountActivity.start(this)
                } else {
                    val dlg = LogoutDialog(this, true,
                        object : LogoutDialog.LogoutDialogListener {
                            override fun onExit() {
                                accountCenterLayout?.visibility = View.VISIBLE
                            }

                            override fun onCancel() {
                                accountCenterLayout?.visibility = View.VISIBLE
                                //上次恢复只在此处调用，不在OnExit()或者OnConfirm()调用
                                QGSdkManager.getInstance().resumeAccount(QGSdkManager.getInstance().currentAccountId())
                            }

                            override fun onConfirm() {
                                accountCenterLayout?.visibility = View.VISIBLE
                            }
                        })
                    accountCenterLayout?.visibility = View.GONE
                    dlg.show()
                }
            }
        }

        //DMA展示判断
        val dmaLayout = findViewById<ViewGroup>(R.id.ll_dma)

        // Decision order for the DMA row. If dmaEnabled is set and the country is in the region,
        // the row opens DMAOptionUserCenterActivity. Otherwise it opens DMAOptionUI2ConfigActivity
        // only when comoEnabled, comoBanner and the region check all pass, and in every other case
        // it is hidden. Example: dmaEnabled false, comoEnabled true, comoBanner true, country in
        // region → the UI2 config screen.
        val initData = ConfigManager.config()
        if (!ConfigHolder.config.dmaEnabled || !SdkUtils.isCountryInRegion(initData.countryCode)) {
            if (!ConfigHolder.config.comoEnabled || !initData.productConfig.comoBanner || !SdkUtils.isCountryInRegion(initData.countryCode)) {
                dmaLayout?.visibility = View.GONE
            } else {
                dmaLayout?.visibility = View.VISIBLE
                dmaLayout?.setOnClickListener {
                    DMAOptionUI2ConfigActivity.start(this)
                }
            }
        } else {
            dmaLayout?.visibility = View.VISIBLE
            dmaLayout?.setOnClickListener {
                DMAOptionUserCenterActivity.start(this)
            }
        }
        // The URL is built inside the click, so it carries the product code, authToken, language
        // and channel code current at that moment rather than at screen creation.
        if (initData.productConfig.czPtb) {
            // If the layout has no such view, initViews returns here, which is already its last
            // step.
            val czptb = findViewById<View>(R.id.accountCenter_czptb) ?: return
            czptb.visibility = View.VISIBLE
            czptb.setOnClickListener {
                val url =
                    String.format("%s/secent/czPtb?productCode=%s&authToken=%s&clientLang=%s&channelCode=%s", HttpConfig.baseUrl, ConfigManager.productCode(), ConfigManager.authToken(), SdkUtils.language(), ConfigManager.channelCode())

                HWWebViewActivity.openUrl(this, "", url)
            }
        } else {
            val czptb = findViewById<View>(R.id.accountCenter_czptb)
            czptb?.visibility = View.GONE
        }
    }

    /**
     * Re-applies each provider's InitData visibility flag on every call, then adjusts the CD-key
     * row, head icon, delete-account row, bind status and every bind row. It ends by calling
     * UserCenterEntry.onCreate, which therefore runs on every refresh, not only once.
     */
    private fun refreshLoginState() {
        updateUserInfo()
        emailLoginLayout?.visibility =
            if (InitData.showEmailLogin) View.VISIBLE else View.GONE
        googleLoginLayout?.visibility =
            if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        facebookLoginLayout?.visibility =
            if (InitData.showFBLogin) View.VISIBLE else View.GONE
        twitterLoginLayout?.visibility =
            if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        lineLoginLayout?.visibility =
            if (InitData.showLineLogin) View.VISIBLE else View.GONE
        appleLoginLayout?.visibility =
            if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        val tiktokLayout = findViewById<View>(R.id.accountCenter_tiktok)
        tiktokLayout?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE
        naverLoginLayout?.visibility =
            if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        cdKeyLoginLayout?.visibility =
            if (InitData.showCDKeyLogin) View.VISIBLE else View.GONE
        vkLoginLayout?.visibility =
            if (InitData.showVKLogin) View.VISIBLE else View.GONE
        playGameLoginLayout?.visibility =
            if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        tapTapLoginLayout?.visibility =
            if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        // Any non-guest user loses the CD-key row, even when showCDKeyLogin is true.
        if (ConfigManager.userData() != null && !ConfigManager.userData()!!.isGuest) {
            cdKeyLoginLayout?.visibility = View.GONE
        }
        // openType is compared as a string. If user data is null, toString gives "null" and the
        // default head is used. Example: openType 8 → "8" → the Google icon. The same codes are
        // passed to setupBindItem below.
        val openType =
            ConfigManager.userData()?.openType.toString()
        val headIcon = when (openType) {
            "6" -> {
                R.drawable.hw_icon_1_facebook
            }
            "16" -> {
                R.drawable.hw_icon_1_apple
            }
            "10" -> {
                R.drawable.hw_icon_1_twitter
            }
            "8" -> {
                R.drawable.hw_icon_1_google
            }
            "11" -> {
                R.drawable.hw_icon_1_line
            }
            "9" -> {
                R.drawable.hw_icon_1_naver
            }
            "21" -> {
                R.drawable.hw_icon_1_taptap
            }
            else -> {
                R.drawable.account_center_head_default
            }
        }

        headImage?.setImageResource(headIcon)

        // The listener is set again on every refresh and replaces the previous one.
        trashLayout?.setOnClickListener {
            //注销方法调用
            QGSdkManager.getInstance().trashAccount(this)
        }

        // The row is visible only when the user is not a guest, sdkConfig does not disable account
        // deletion, and hideTrash is false. Null user data counts as non-guest, because isGuest !=
        // true is then true.
        if (ConfigManager.userData()?.isGuest != true && !QGSdkManager.getInstance().sdkConfig.disableTrashAccount() && !ConfigHolder.config.hideTrash) {
            trashLayout?.visibility = View.VISIBLE
        } else {
            trashLayout?.visibility = View.GONE
        }

        // For guests the status text is left unchanged.
        if (ConfigManager.userData()?.isGuest != true) {
            bindStatusText?.text = getString(R.string.hw_accountCenter_status_isBinding)
        }

        // With no bindInfo, each row receives a null ThirdInfo and shows the bind label.
        val bindInfo = ConfigManager.userData()?.bindInfo
        setupBindItem(
            getString(R.string.hw_accountCenter_email), "13", bindInfo?.bindEmail,
            findViewById(R.id.tv_email), findViewById(R.id.tv_email_bind)
        )
        setupBindItem(
            "Google", "8", bindInfo?.bindGoogle,
            findViewById(R.id.tv_googleplus),
            findViewById(R.id.tv_googleplus_bind)
        )
        setupBindItem(
            "Facebook", "6", bindInfo?.bindFB, findViewById(R.id.tv_facebook),
            findViewById(R.id.tv_facebook_bind)
        )
        setupBindItem(
            "Apple", "16", bindInfo?.signApple, findViewById(R.id.tv_apple),
            findViewById(R.id.tv_apple_bind)
        )
        setupBindItem(
            "Naver", "9", bindInfo?.bindNaver, findViewById(R.id.tv_naver),
            findViewById(R.id.tv_naver_bind)
        )
        setupBindItem(
            "Twitter", "10", bindInfo?.bindTwitter,
            findViewById(R.id.tv_twitter), findViewById(R.id.tv_twitter_bind)
        )
        setupBindItem(
            "Line", "11", bindInfo?.bindLine, findViewById(R.id.tv_line),
            findViewById(R.id.tv_line_bind)
        )
        setupBindItem(
            "VK",
            "14",
            bindInfo?.bindVK,
            findViewById(R.id.tv_vk),
            findViewById(R.id.tv_vk_bind)
        )
        setupBindItem(
            "Play Game", "17", bindInfo?.bindPlay,
            findViewById(R.id.tv_play), findViewById(R.id.tv_play_bind)
        )
        setupBindItem(
            "TapTap", "21", bindInfo?.bdTapTap,
            findViewById(R.id.tv_taptap),
            findViewById(R.id.tv_taptap_bind)
        )
        setupBindItem(
            "TikTok", "27", bindInfo?.bdTiktok,
            findViewById(R.id.tv_tiktok),
            findViewById(R.id.tv_tiktok_bind)
        )
        UserCenterEntry.onCreate(this)
    }

    /**
     * Fills one provider row. nameTextView always starts as displayName and gains the account name
     * only when the account is bound. A bound row gets the unbind label, an unbound row gets the
     * bind label, and the later branches may replace that label and its listener.
     */
    private fun setupBindItem(
        displayName: String,
        openType: String,
        thirdInfo: ThirdInfo?,
        nameTextView: TextView?,
        bindTextView: TextView?
    ) {
        nameTextView?.text = displayName
        if (thirdInfo?.isBind == true) {
            if (thirdInfo.otherAccountName.isNotBlank()) {
                var descName = thirdInfo.otherAccountName
                // Names of 15 characters or more are cut to 15 and followed by "...". Example:
                // "player_name_long_1" (18 chars) → "player_name_lon...". A name of exactly 15
                // characters still gains "...".
                if (descName.length >= 15) {
                    descName = descName.substring(0, 15) + "..."
                }
                nameTextView?.text = "$displayName ( $descName )"
            }
            bindTextView?.text = getString(R.string.hw_accountCenter_unbind)
        } else {
            bindTextView?.text = getString(R.string.hw_accountCenter_bind)   //未绑定
        }
        // The default listener passes the bound state and this row's openType to ThirdPartyBinder,
        // which then binds or unbinds.
        bindTextView?.setOnClickListener {
            // 绑定
            ThirdPartyBinder.startBind(
                this,
                (thirdInfo != null && thirdInfo.isBind),
                openType
            )
        }
        if (thirdInfo != null && thirdInfo.isBind) {
            // This check uses thirdInfo.bid, not the openType argument; a bound row whose bid is
            // "13" offers a password change instead.
            if ("${thirdInfo.bid}" == "13") { // 邮箱绑定可修改密码
                bindTextView?.text = getString(R.string.hw_accountCenter_changePassword)
                bindTextView?.setOnClickListener {
                    startActivity(Intent(this, HWModifyPwActivity::class.java))
                }
            } else {
                // When bindChangeable is false, the return keeps the unbind label and listener.
                // When it is true, the row shows the already-bound label and its click listener is
                // removed.
                if (!ConfigHolder.config.bindChangeable) {
                    return
                }
                bindTextView?.text = getString(R.string.hw_accountCenter_bind_ed)
                bindTextView?.setOnClickListener(null)
            }
        }
    }

    /**
     * Wires the side panel once from onCreate; unlike the bind rows, these are not refreshed
     * later.
     */
    private fun setupButtons() {
        if (gameSideLayout != null) {
            // PayManager receives the game-side layout under the "user_center_custom_btn1" action
            // key and decides its content and behaviour.
            PayManager.getInstance().handleUserCenterAction(
                "user_center_custom_btn1",
                this,
                gameSideLayout,
                null
            )
        }
        val initData = ConfigManager.config()
        redeemSideLayout?.let {
            // The row is shown only when showDiscount is true; null config data hides it. The
            // signed URL is built at click time.
            it.visibility = if (initData?.showDiscount == true) View.VISIBLE else View.GONE
            it.setOnClickListener { // redeem final url
                Log.d("QGUserCenterAct", "redeem final url")
                val url = buildRedeemUrl()
                HWWebViewActivity.openUrl(this, getString(R.string.redeem_code), url)
            }
        }

        // The gift row is hidden when giftUrl is empty or initCZurl is not true. Nothing here ever
        // makes it visible, so otherwise it keeps its current visibility.
        if (TextUtils.isEmpty(QGSdkManager.giftUrl) || initData?.productConfig?.initCZurl != true) {
            giftSideLayout?.visibility = View.GONE
        }
        userSideLayout?.visibility = View.GONE
        giftSideLayout?.setOnClickListener {
            HWWebViewActivity.openUrl(this, "", QGSdkManager.giftUrl)
        }
        // fb share button
        fbShareSideLayout?.visibility = if (initData?.showShare == true) View.VISIBLE else View.GONE
        fbShareSideLayout?.setOnClickListener {
            // Role and server ids are read from the "FB_info" preferences at click time; a missing
            // key passes null to shareToFacebook.
            val fbSharePreferences = getSharedPreferences("FB_info", MODE_PRIVATE)
            val shareRoleId = fbSharePreferences.getString("roleId", null)
            val shareServerId = fbSharePreferences.getString("serverId", null)
            QGSdkManager.getInstance().shareToFacebook(this, shareServerId, shareRoleId)
        }

        val isUseCustomService = initData?.productConfig?.useServiceCenter == true
        customerServiceLayout?.visibility = if (isUseCustomService) View.VISIBLE else View.GONE
        // The click is forwarded to the registered customer-service callback and opens nothing
        // itself.
        customerServiceLayout?.setOnClickListener {
            CallbackRegistry.getCustomerServiceCallback().onCustomerServiceClicked()
        }
    }

    /**
     * The wallet is shown only when showWallet is true, and it is never hidden again if a later
     * call sees showWallet false. The nickname is filled only while the text is blank, so once set
     * it is not overwritten by later username changes.
     */
    private fun updateUserInfo() {
        // wallet balance
        val userCenterData = ConfigManager.userCenterData()
        userCenterData?.let {
            Log.d("QGUserCenterAct", "showWallet ${it.showWallet}")
            if (it.showWallet) {
                walletBalanceText?.text = "${getString(R.string.hw_accountCenter_account_balance)}${it.currency}${it.amountBalance}"
                walletBalanceText?.visibility = View.VISIBLE
            }
        }

        // nick name
        val currentNickName = nickNameText?.text.toString()
        if (currentNickName.isBlank()) {
            val username = ConfigManager.userData()?.username
            username?.let {
                nickNameText?.text = username
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseEvent(closeEvent: CloseEvent) {
        finish()
    }

    companion object {
        /**
         * notifyActivityChange is given the calling activity, not the new user center, and it runs
         * right after startActivity is requested.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserCenterActivity::class.java))
            QGSdkManager.getInstance().notifyActivityChange(activity)
        }
    }

    /**
     * Marker type with no fields; only its type matters to EventBus dispatch in onCloseEvent.
     */
    class CloseEvent
}
