/*
 * Shows the email-and-password login screen and forwards the user's choices to the callback
 * inherited from BaseLoginFragment. onCreateView inflates the layout, binds views, then attaches
 * listeners and the agreement checkbox, in that order because the later steps read the fields
 * bindViews fills. Login, register and forgot-password first pass checkAgreement, which stops the
 * action and shows an error while the agreement box is unchecked. A login makes the button
 * non-clickable until an EventBus message reports failure, and user changes to the checkbox are
 * saved through PrefsHelper.
 */
package app.auth

import account.ui.AccountInputView
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.usercenter.BaseLoginFragment
import startup.SdkInitializer
import app.usercenter.AccountApi
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.DebounceClickListener
import com.torrora.android.sdk.http.bean.InitData
import util.ClauseLinkHelper
import util.DialogHelper
import util.PrefsHelper
import event.EventMessage
import udek.ConfigHolder

/**
 * @ClassName EmailLoginFragment
 * @Description 帐号密码登录
 */
class EmailLoginFragment : BaseLoginFragment(), View.OnClickListener {

    private var ivLogo: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvForgot: TextView? = null
    private var tvRegister: TextView? = null
    private var btnLogin: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var llForgotRegister: LinearLayout? = null
    private var llAgreement: LinearLayout? = null
    private var tvClauseContent: TextView? = null
    private var cbAgree: CheckBox? = null
    private var inputView: AccountInputView? = null

    /**
     * One touch listener dims all three buttons while pressed; login is wrapped in
     * DebounceClickListener while forgot and register use plain lambdas.
     */
    private fun bindClickListeners() {
        tvForgot?.setOnClickListener { v -> onForgotClick(v) }

        tvRegister?.setOnClickListener { v ->  onRegisterClick(v) }

        btnLogin?.setOnClickListener(DebounceClickListener { v -> onLoginClick(v) })

        val touchListener: View.OnTouchListener = View.OnTouchListener { v, event -> onTouchAlpha(v, event) }
        tvForgot?.setOnTouchListener(touchListener)
        tvRegister?.setOnTouchListener(touchListener)
        btnLogin?.setOnTouchListener(touchListener)
    }

    private fun onRegisterClick(v: View) {
        if (checkAgreement()) {
            return
        }
        callback.showRegister()
    }

    /**
     * TextUtils.isEmpty is also true for null, so past this check both values are non-null and the
     * !! calls cannot throw; an empty field does nothing and shows no message. The button stays
     * non-clickable until onMessageEvent sees a failed login.
     */
    private fun onLoginClick(v: View) {
        if (checkAgreement()) {
            return
        }

        val email = inputView?.getEmail()
        val password = inputView?.getPassword()
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            callback.login(email!!, password!!)
            btnLogin?.isClickable = false;
        }
    }

    private fun setupAgreement() {
        AccountApi.initApi()
        // When the clauses are shown, the checkbox restores the last saved choice; otherwise it is
        // hidden and pre-checked so checkAgreement never blocks.
        if (QGSdkManager.getInstance().config.showLoginServicesAndPrivacyPolicy()) {
            llAgreement?.visibility = View.VISIBLE
            ClauseLinkHelper.setClauseLink(requireActivity(), tvClauseContent)
            cbAgree?.isChecked = PrefsHelper.getAgreementChecked(requireContext())
        } else {
            llAgreement?.visibility = View.GONE
            cbAgree?.isChecked = true
        }
        // The listener is attached after the initial isChecked is set, so that programmatic value
        // is not written back to PrefsHelper; only later changes are saved.
        cbAgree?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreementChanged(
                buttonView,
                isChecked
            )
        };
    }

    private fun onExitClick(v: View) {
        onBackPressed()
    }

    /**
     * Returns true when the action must be stopped: the checkbox exists and is unchecked, and an
     * error dialog is then shown. A null checkbox never blocks.
     */
    private fun checkAgreement(): Boolean {
        if (cbAgree != null && cbAgree?.isChecked != true) {
            DialogHelper.showError(activity, getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        (fragmentManager)?.popBackStack()
        return true
    }

    private fun onForgotClick(v: View) {
        if (checkAgreement()) {
            return
        }
        callback.onForgotPassword()
    }

    private fun onAgreementChanged(v: CompoundButton, isChecked: Boolean) {
        PrefsHelper.setAgreementChecked(requireContext(), isChecked)
    }

    private fun bindViews(view: View) {
        inputView = AccountInputView(requireActivity(), view)

        ivLogo = view.findViewById(R.id.iv_login_logo)

        tvTitle = view.findViewById(R.id.tv_title)
        tvForgot = view.findViewById(R.id.tv_forgot)
        tvRegister = view.findViewById(R.id.tv_register)
        btnLogin = view.findViewById(R.id.btn_login)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        llForgotRegister = view.findViewById(R.id.ll_forgot_regist)

        tvClauseContent = view.findViewById(R.id.tv_clause_content)
        cbAgree = view.findViewById(R.id.cb_agree)
        llAgreement = view.findViewById(R.id.ll_agreement)

        var exitButton : View? = view.findViewById(R.id.ib_exit)
        exitButton?.setOnClickListener{v -> onExitClick(v)}

        // getIdentifier returns 0 when the app has no drawable by that name, so the layout's own
        // background is kept unless bg_login_hw exists.
        val loginBackgroundId =
            resources.getIdentifier(
                "bg_login_hw",
                "drawable",
                requireActivity().packageName
            )
        if (loginBackgroundId != 0) {
            var frameLayout: FrameLayout? = view.findViewById(R.id.frame_login)
            frameLayout?.setBackgroundResource(loginBackgroundId)
        }

        // With email login disabled, the form, links and button are hidden; bg_automatic_hw is
        // applied after bg_login_hw, so it wins when both exist.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            llForgotRegister?.visibility = View.GONE
            btnLogin?.visibility = View.GONE
            val automaticBackgroundId = resources.getIdentifier(
                "bg_automatic_hw",
                "drawable",
                requireActivity().packageName
            )
            if (automaticBackgroundId != 0) {
                var frameLayout: FrameLayout? = view.findViewById(R.id.frame_login)
                frameLayout?.setBackgroundResource(automaticBackgroundId)
            }
        }

        // Exactly one of logo and title is visible, chosen by the same flag.
        ivLogo?.visibility = if (ConfigHolder.config.showLogo) View.VISIBLE else View.GONE
        tvTitle?.visibility = if (ConfigHolder.config.showLogo) View.GONE else View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("QGLoginFragment","onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_email_login, container, false)

        bindViews(view)

        bindClickListeners()

        setupAgreement()

        return view
    }

    /**
     * SdkInitializer.initialize runs here, which the fragment lifecycle places before
     * onCreateView, so it has returned before views and the agreement are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkInitializer.initialize()
    }

    /**
     * Delivered on the main thread, so the button may be touched here; only the login-failure
     * action makes it clickable again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        if ("action.login_failed" == event.action) {
            btnLogin?.isClickable = true
        }
    }

    /**
     * The input view's popup is dismissed before the fragment stops so it is not left showing.
     */
    override fun onStop() {
        Log.d("QGLoginFragment","onStop")
        inputView?.dismissPopup()
        super.onStop()
    }

    /**
     * Returning false leaves the event unconsumed, so the view's own click handling still runs;
     * ACTION_CANCEL also restores opacity when the gesture is aborted.
     */
    private fun onTouchAlpha(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.alpha = 0.6f
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.alpha = 1f
            }
            else -> {

            }
        }
        return false;
    }

    override fun onClick(v: View) {
        if (checkAgreement()) {
            return
        }
        when (v.id) {
            R.id.ll_guest_login_new, R.id.ib_guest -> callback.onGuest()
        }
    }

    companion object
}
