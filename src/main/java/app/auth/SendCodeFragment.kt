/*
 * Collects an email address on the reset-password send-code screen and hands it to the host
 * activity's ResetPasswordListener. The submit button is enabled only while EmailField reports the
 * input valid, through ButtonEnabledListener, and onStart re-runs validation so the button matches
 * the current text. The host is held through a WeakReference set in onAttach; if it does not
 * implement the listener, submit and back do nothing.
 */
package app.auth

import account.ui.EmailField
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.usercenter.ResetPasswordListener
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import java.lang.ref.WeakReference

class SendCodeFragment : BaseFragment() {

  private var listener: WeakReference<ResetPasswordListener>? = null
  private var emailField: EmailField? = null

  /**
   * An empty result from getValidEmail is skipped, so no code request is sent.
   */
  private fun onSubmitClick(view: View) {
    val email = emailField!!.getValidEmail()
    if ("" != email) {
      listener?.get()?.sendCode(email, 4)
    }
  }

  private fun onExitClick(view: View) {
    listener?.get()?.onBack()
  }

  private fun bindViews(view: View) {
    var button = view.findViewById<TextView>(R.id.tv_submit)

    val exitButton = view.findViewById<View>(R.id.ib_exit)

    emailField = EmailField(view, requireActivity()).apply {
      // Inside apply this assignment targets the EmailField's own listener, not the fragment's
      // listener field, because the receiver's members are resolved first.
      listener = ButtonEnabledListener(button)
    }

    exitButton?.setOnClickListener { v -> onExitClick(v) }
    button?.setOnClickListener { v -> onSubmitClick(v) }
  }

  override fun onBackPressed(): Boolean {
    listener?.get()?.onBack()
    return true
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is ResetPasswordListener) {
      listener = WeakReference(context)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.hw_fragment_resetpassword_sendcode, container, false)

    bindViews(view)
    return view
  }

  override fun onStart() {
    super.onStart()
    emailField?.validate()
  }

  class ButtonEnabledListener(private val button: TextView?) : EmailField.ValidityListener {

    override fun onValidityChanged(valid: Boolean) {
      button?.isEnabled = valid
    }
  }
}
