/*
 * Final password-reset step. The user enters the emailed code and a new password for the account
 * given through setAccount, and submit passes all three to the host's ResetPasswordListener. A
 * 60-second CountDownTimer locks the resend button. It starts when the view is built and again
 * after each resend. The timer is cancelled on stop, back and destroy, and stopping also restores
 * the button. Inputs are cleared on every onStart.
 */
package app.auth

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import account.ui.AccountInputPanel
import app.usercenter.ResetPasswordListener
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {


    /**
     * Submit and resend both send this value, which is empty if setAccount was never called.
     */
    private var account: String = ""

    private var listener: WeakReference<ResetPasswordListener>? = null

    private var countDownTimer: CountDownTimer? = null
    private var resendButton: TextView? = null
    private var formHelper: AccountInputPanel? = null

    private fun onSubmitClicked(view: View) {
        val code = formHelper?.getCode() ?: ""
        val password = formHelper?.getPassword() ?: ""
        // Missing panel values become "" and block submission, as do empty ones.
        if (password.isNotEmpty() && code.isNotEmpty()) {
            listener?.get()?.submitNewPassword(account, code, password)
        }
    }

    private fun startCountDown() {
        resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        // Ticks every second for 60 seconds. The background turns unclickable at once, and clicks
        // are blocked from the first tick.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                resendButton?.text = getString(R.string.hw_inputBox_resendCode)
                resendButton?.isClickable = true
                resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }

            override fun onTick(millisUntilFinished: Long) {
                resendButton?.isClickable = false
                // Integer division truncates, so 59500 ms remaining shows "59s".
                resendButton?.text = "${millisUntilFinished / 1000}s"
            }
        }.apply { start() }
    }

    private fun onResendClicked(view: View) {
        listener?.get()?.requestCode(account, 4)
        // Each resend asks the host for a new code, then locks the button again.
        startCountDown()
    }


    private fun onExitClicked(view: View) {
        onBackPressed()
    }

    private fun bindViews(view: View) {

        val submitButton = view.findViewById<TextView>(R.id.tv_submit)
        resendButton = view.findViewById(R.id.tv_code_resend)
        formHelper = AccountInputPanel(requireActivity(), view)
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            onExitClicked(it)
        }

        submitButton?.setOnClickListener { v ->
            onSubmitClicked(v)
        }
        resendButton?.setOnClickListener { v ->
            onResendClicked(v)
        }
        // The resend button starts locked for the first 60 seconds of this screen.
        startCountDown()
    }

    fun setAccount(account: String) {
        this.account = account
    }

    override fun onBackPressed(): Boolean {
        listener?.get()?.backToLogin()
        // The host is told to go back to login first, then the timer is cancelled. Returning true
        // consumes the back press.
        countDownTimer?.cancel()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ResetPasswordListener) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
            .also { bindViews(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back from the background wipes the entered code and
        // password.
        formHelper?.clearInputs()
    }

    override fun onStop() {
        super.onStop()
        // The countdown is not resumed later. Stopping resets the button to the resendable state
        // so the user can request again right away.
        countDownTimer?.cancel()
        resendButton?.text = getString(R.string.hw_inputBox_resendCode)
        resendButton?.isClickable = true
        resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }
}
