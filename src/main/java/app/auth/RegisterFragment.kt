/*
 * Email registration screen. It builds an AccountForm over the inflated layout, shows the
 * verification-code and referral-code rows according to configuration, and forwards send-code and
 * submit requests to the host's RegisterListener. The agreement checkbox state is kept in
 * preferences and must be checked before submit. When the SDK config shows the policies elsewhere,
 * the checkbox is hidden and forced on. EventBus results for code sending start or stop the form's
 * countdown. Inputs are cleared on the first onStart, or on the next one after
 * setFirstStart(true).
 */
package app.auth

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import account.ui.AccountForm
import app.usercenter.AccountApi
import app.usercenter.RegisterListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import java.lang.ref.WeakReference
import util.ClauseLinkHelper
import util.DialogHelper
import util.PrefsHelper
import event.EventMessage
import udek.ConfigHolder
import udek.ConfigManager

class RegisterFragment : BaseFragment() {

    private lateinit var parentView: View

    /**
     * Set only when the attached context implements RegisterListener, so calls through it are
     * skipped otherwise.
     */
    private var listener: WeakReference<RegisterListener>? = null

    private var agreeCheckBox: CheckBox? = null

    /**
     * Mirrors the saved agreement preference so onAgreeChanged writes only on real changes.
     */
    private var agreed = false

    /**
     * True until the first onStart has cleared the form; setFirstStart can re-arm it.
     */
    private var firstStart = true

    private var formHelper: AccountForm? = null

    private var referralCodeInput: EditText? = null

    private var referralCodeLayout: LinearLayout? = null

    companion object {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }

    private fun onSendCodeClicked(view: View) {
        val email = formHelper?.getEmail()
        // Null or blank emails are not sent to the host.
        if (!email.isNullOrBlank()) {
            listener?.get()?.requestEmailCode(email, 1)
        }
    }

    private fun bindListeners() {
        val exitView: View? = parentView.findViewById(R.id.ib_exit)
        if (exitView != null) {
            exitView.setOnClickListener(this::onExitClicked)
        }
        if (agreeCheckBox != null) {
            // This is bound after initViews has already set isChecked. Because of that order, the
            // initial restore and the forced check are not written back to preferences.
            agreeCheckBox!!.setOnCheckedChangeListener(this::onAgreeChanged)
        }
    }


    private fun onSubmitClicked(view: View) {
        // Submit proceeds only with the box checked, which includes the case where it was hidden
        // and forced on.
        if (agreeCheckBox?.isChecked == true) {

            val email = formHelper?.getEmail()
            if (email.isNullOrEmpty()) return
            val password = formHelper?.getPassword()
            if (password.isNullOrEmpty()) return

            // A verification code is needed when mail verification is forced or enabled for the product
            val requireCode =
                ConfigHolder.config.mailVerifyOverride
                        || ConfigManager.config()?.getProductConfig()
                    ?.regMailVerify == true
            // activateCode stays null when no code is required. When one is required and empty,
            // submit stops.
            val activateCode = if (requireCode) formHelper?.getCode() else null
            if (requireCode && activateCode.isNullOrEmpty()) return

            val enableCode =
                ConfigManager.config()?.getProductConfig()?.regInvite?.isOpen == true
            // Referral codes are sent only when the product's invite option is open; otherwise an
            // empty string is passed.
            val referralCode = if (enableCode) referralCodeInput?.text.toString() else ""
            listener?.get()?.submitRegister(
                email,
                password,
                activateCode,
                referralCode
            )
        } else {
            DialogHelper.showError(
                activity,
                getString(R.string.sdk_agreement_content3)
            )
        }
    }


    private fun initViews() {
        agreeCheckBox = parentView.findViewById(R.id.cb_agree)
        referralCodeInput = parentView.findViewById(R.id.et_referral_code)
        referralCodeLayout = parentView.findViewById(R.id.ll_referral_code)
        val agreementView = parentView.findViewById<TextView>(R.id.tv_user_agreement)

        val codeLayout = parentView.findViewById<LinearLayout>(R.id.ll_code)
        val initData = ConfigManager.config()

        val isMailVerify = initData?.productConfig?.regMailVerify == true
        // This uses the same override-or-product condition as onSubmitClicked, so the code row is
        // visible exactly when a code is demanded.
        if (isMailVerify || ConfigHolder.config.mailVerifyOverride) {
            codeLayout?.visibility = View.VISIBLE
        } else {
            codeLayout?.visibility = View.GONE
        }


        agreed = PrefsHelper.getAgreementChecked(requireContext())
        agreeCheckBox?.isChecked = agreed


        val config = QGSdkManager.getInstance().config
        // When either policy display is on, the agreement UI is hidden and treated as accepted.
        if (config.showServicesAndPrivacyPolicy() || config.showLoginServicesAndPrivacyPolicy()) {
            agreeCheckBox?.visibility = View.GONE
            agreementView?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        } else {
            ClauseLinkHelper.setClauseLink(requireActivity(), agreementView)
        }

        val form = AccountForm(requireActivity(), parentView)
        form.setSendCodeListener(this::onSendCodeClicked)
        form.setSubmitListener(this::onSubmitClicked)
        formHelper = form

        val data = ConfigManager.config()
        val referralCodeOpen = data?.productConfig?.regInvite?.isOpen ?: false
        referralCodeLayout?.visibility = if (referralCodeOpen) View.VISIBLE else View.GONE

    }

    private fun onExitClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onAgreeChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (agreed != isChecked) {
            agreed = isChecked
            // Persists the choice so the next register screen starts with the same checkbox state.
            PrefsHelper.setAgreementChecked(requireContext(), isChecked)
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterListener) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // parentView must be assigned before initViews and bindListeners run, because both read
        // the lateinit field.
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        AccountApi.initApi()
        initViews()
        bindListeners()
        return parentView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: EventMessage) {
        Log.d("QGRegisterFragment", "onSendEmailCodeResult: " + event.action)
        val action = event.action
        // A "send_code.success" result starts a 60-second countdown, "send_code.failed" stops it,
        // and any other action is only logged.
        if (action == "send_code.success") {
            formHelper?.startCountdown(60)
        } else if (action == "send_code.failed") {
            formHelper?.stopCountdown()
        }
    }

    override fun onStart() {
        super.onStart()
        // Later starts, such as returning from the background, keep what the user typed.
        if (firstStart) {
            formHelper?.clearInputs()
            firstStart = false
        }
    }

    fun setFirstStart(firstStart: Boolean) {
        this.firstStart = firstStart
    }
}
