/*
 * Wraps an email/password/code account screen: it looks up its input views, buttons and containers
 * from the given parent view, filters and watches typed text, and passes button clicks to
 * listeners set from outside. The getters getEmail, getPassword and getCode check the current text
 * with InputValidator; when the text fails, they show an error dialog on the weakly held activity
 * and return an empty string. The send-code button can be locked behind a one-second-step
 * countdown that stopCountdown cancels and resets. Any of the views may be missing from the
 * layout, so every access goes through a null check.
 */
package account.ui

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference
import util.DialogHelper
import util.InputValidator
import udek.ConfigManager

/**
 * Account form component
 * Supports email, password, and code input
 */
class AccountForm(activity: Activity?, parentView: View) {

    private var activity: Activity? = activity
    private var rootView: View = parentView

    // View references
    private var emailContainer: LinearLayout? = rootView.findViewById(R.id.ll_email)
    private var codeContainer: LinearLayout? = rootView.findViewById(R.id.ll_code)
    private var passwordContainer: LinearLayout? = rootView.findViewById(R.id.ll_password)

    /**
     * Readable from outside but only assigned here; it is null when the layout has no et_email
     * view.
     */
    var emailInput: EditText? = rootView.findViewById(R.id.et_email)
        private set
    private var passwordInput: EditText? = rootView.findViewById(R.id.et_password)
    private var codeInput: EditText? = rootView.findViewById(R.id.et_code)

    private var emailClearButton: ImageView? = rootView.findViewById(R.id.iv_email_clear)
    private var passwordClearButton: ImageView? = rootView.findViewById(R.id.iv_password_clear)
    private var passwordEyeButton: ImageView? = rootView.findViewById(R.id.iv_password_eye)

    private var submitButton: Button? = rootView.findViewById(R.id.btn_submit)
    private var sendCodeButton: Button? = rootView.findViewById(R.id.btn_send_code)

    /**
     * Holds only the most recently started countdown, which is what stopCountdown cancels.
     */
    private var codeTimer: CountDownTimer? = null
    /**
     * Error dialogs take the activity from this weak reference, so they receive whatever get()
     * returns at that moment, which may be null once the activity is gone.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference(activity)

    // Listeners
    private var submitListener: View.OnClickListener? = null
    private var sendCodeListener: View.OnClickListener? = null
    /**
     * While false, the eye button's visibility follows whether the password field has text.
     */
    private var passwordShown = false

    /**
     * Runs after the property initializers declared above it, so the findViewById lookups are
     * already done when the listeners are attached.
     */
    init {
        setupListeners()
    }

    /**
     * Caps the password at 20 characters and the email at 50, each alongside
     * InputFilters.defaultFilter().
     */
    private fun setupListeners() {
        // Password filter
        passwordInput?.filters = arrayOf(
            InputFilters.defaultFilter(),
            InputFilter.LengthFilter(20)
        )

        // Email filter
        if (emailInput != null) {
            emailInput!!.filters = arrayOf(
                InputFilters.defaultFilter(),
                InputFilter.LengthFilter(50)
            )
        }

        // Email clear button visibility
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                val emailText = emailInput?.text.toString()
                // Shows the clear button only while the email field holds text.
                emailClearButton?.visibility = if ("" != emailText) View.VISIBLE else View.GONE
                isFormValid
            }
        })

        emailInput?.setOnClickListener { view -> noOp(view) }

        emailClearButton?.setOnClickListener { view -> clearEmailInput(view) }

        // Password listeners
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Filter Chinese characters
                if (editable.length > 0) {
                    // The index advances only when nothing is deleted, because a deletion shifts
                    // the next character into the same slot. For example, in "a中b" the '中' at
                    // index 1 is removed and 'b' is then checked at index 1.
                    var i = 0
                    while (i < editable.length) {
                        val ch = editable[i]
                        // Removes characters whose code falls in 19968 to 40959. For example, '中'
                        // (20013) is deleted, while 'a' (97) and digits stay.
                        if (ch.code >= 19968 && ch.code < 40960) {
                            editable.delete(i, i + 1)
                        } else {
                            i++
                        }
                    }
                }

                // Reads the text again after any deletions above. Editing the Editable inside
                // afterTextChanged causes Android to call this watcher again for the changed text.
                val passwordText = passwordInput?.text.toString()
                // The clear button tracks whether there is text at all. The eye button tracks it
                // only while passwordShown is false.
                if ("" != passwordText) {
                    if (!passwordShown) {
                        passwordEyeButton?.visibility = View.VISIBLE
                    }
                    passwordClearButton?.visibility = View.VISIBLE
                } else {
                    if (!passwordShown) {
                        passwordEyeButton?.visibility = View.GONE
                    }
                    passwordClearButton?.visibility = View.GONE
                }
                isFormValid
            }
        })

        passwordEyeButton?.setOnClickListener { view -> togglePasswordVisibility(view) }

        passwordClearButton?.setOnClickListener { view -> clearPassword(view) }

        // Code listener
        if (this.codeInput != null) {
            this.codeInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(editable: Editable) {
                    isFormValid
                }
            })
        }

        // Submit button listener
        this.submitButton?.setOnClickListener { view -> onSubmitClick(view) }

        // Send code button listener
        this.sendCodeButton?.setOnClickListener { view -> onSendCodeClick(view) }
    }

    /**
     * Toggle password visibility
     */
    private fun togglePasswordVisibility(view: View) {
        // Any transformation other than the HideReturns singleton, including the default password
        // masking, counts as hidden, so the first tap reveals the text.
        if (passwordInput?.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
            // Show password
            passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            val text = passwordInput?.text
            if (text != null) {
                // Puts the cursor back at the end of the text after the transformation is swapped.
                passwordInput?.setSelection(text.length)
            }
            passwordEyeButton?.setImageResource(R.drawable.hw_eye_open)
        } else {
            // Hide password
            passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            val text = passwordInput?.text
            if (text != null) {
                passwordInput?.setSelection(text.length)
            }
            passwordEyeButton?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    /**
     * Clear password input
     */
    private fun clearPassword(view: View) {
        passwordInput?.setText("")
    }

    /**
     * Send code button click
     */
    private fun onSendCodeClick(view: View) {
        // If email input exists, validate email
        if (emailInput == null || InputValidator.isValidEmail(getEmail())) {
            // Reached when there is no email field or when the email passes the check. getEmail
            // itself shows the invalid-email dialog when it fails.
            if (sendCodeListener != null) {
                sendCodeListener!!.onClick(view)
            }
        }
    }

    /**
     * Submit button click
     */
    private fun onSubmitClick(view: View) {
        // Does no validation of its own; the caller's listener is expected to use the getters,
        // which validate.
        if (submitListener != null) {
            submitListener!!.onClick(view)
        }
    }

    /**
     * Get string from resource
     */
    private fun getString(resId: Int): String {
        // Strings come from the context held by QGSdkManager, not from the activity.
        return QGSdkManager.getInstance().context.resources.getString(resId)
    }

    private fun noOp(view: View) {
        // No operation
    }

    private fun clearEmailInput(view: View) {
        emailInput?.setText("")
    }

    /**
     * Check if form is valid
     */
    private val isFormValid: Boolean
        get() {
            // A missing field counts as valid, so only the fields present in the layout take part.
            val emailValid = if (emailInput != null) {
                InputValidator.isValidEmail(emailInput!!.text.toString())
            } else {
                true
            }

            val passwordValid = if (passwordInput != null) {
                InputValidator.isValidPassword(passwordInput!!.text.toString())
            } else {
                true
            }

            // The code is checked only when the code field exists and its container is not GONE. A
            // null container is not GONE, so in that case the code is checked.
            val codeValid = if (codeInput == null) {
                true
            } else if (codeContainer?.visibility == View.GONE) {
                true
            } else {
                InputValidator.isValidCode(codeInput!!.text.toString())
            }

            // Uses the non-short-circuit `and`, but all three values have already been computed
            // above.
            return emailValid and passwordValid and codeValid
        }

    /**
     * Clear all inputs
     */
    fun clearInputs() {
        // Setting the text to "" fires the text watchers, which hide the clear and eye buttons.
        passwordInput?.setText("")
        emailInput?.setText("")
        codeInput?.setText("")
    }

    /**
     * Start countdown for send code button
     * @param seconds Countdown seconds
     */
    fun startCountdown(seconds: Int) {
        // The button stays disabled until onFinish or stopCountdown enables it again.
        sendCodeButton?.isEnabled = false

        // Converts the duration to milliseconds as a Long, so 60 gives 60000 ms with one tick per
        // second.
        codeTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down. For example, a tick with 59500 ms left shows
                // "59s".
                val secondsLeft = millisUntilFinished / 1000
                sendCodeButton?.text = "${secondsLeft}s"
            }

            override fun onFinish() {
                // Puts back the original label once the countdown runs out.
                sendCodeButton?.text = getString(R.string.hw_msg_email_code)
                sendCodeButton?.isEnabled = true
            }
        }
        codeTimer!!.start()
    }

    /**
     * Set submit button click listener
     */
    fun setSubmitListener(listener: View.OnClickListener?) {
        this.submitListener = listener
    }

    /**
     * Stop countdown
     */
    fun stopCountdown() {
        // Cancels only the stored timer; the label and enabled state are then reset whether or not
        // a timer was running.
        if (codeTimer != null) {
            codeTimer!!.cancel()
            codeTimer = null
        }
        sendCodeButton?.text = getString(R.string.hw_msg_email_code)
        sendCodeButton?.isEnabled = true
    }

    /**
     * Get email input
     */
    fun getEmail(): String {
        // If emailInput is null, Kotlin's nullable toString yields the string "null", which then
        // goes through the validator.
        val emailText = emailInput?.text.toString()
        return if (InputValidator.isValidEmail(emailText)) {
            emailText
        } else {
            DialogHelper.showError(activityRef.get(), getString(R.string.hw_error_email_invalid))
            ""
        }
    }

    /**
     * Get code input
     */
    fun getCode(): String {
        // The local copy lets the compiler smart-cast the mutable property for the null check.
        val codeEditText = codeInput
        if (codeEditText != null && InputValidator.isValidCode(codeEditText.text.toString())) {
            return codeEditText.text.toString()
        }

        // When the product config sets closeBdMailVerify, an invalid or absent code yields the
        // fixed string "000000" and no dialog.
        if (ConfigManager.config().productConfig.closeBdMailVerify) {
            return "000000"
        }

        // Picks the empty-code message only when the field exists and is empty. A missing field,
        // or text that fails the check, gets the invalid-code message.
        val errorCode = if (codeInput != null && codeInput!!.text.toString().isEmpty()) {
            R.string.hw_error_code_empty
        } else {
            R.string.hw_error_code_invalid
        }
        DialogHelper.showError(activityRef.get(), getString(errorCode))
        return ""
    }

    /**
     * Get password input
     */
    fun getPassword(): String {
        // Returns the password only if isValidPassword accepts it; otherwise it shows the dialog
        // and returns "".
        val password = passwordInput?.text.toString()
        return if (InputValidator.isValidPassword(password)) {
            password
        } else {
            DialogHelper.showError(activityRef.get(), getString(R.string.hw_error_password_invalid))
            ""
        }
    }

    /**
     * Set send code button click listener
     */
    fun setSendCodeListener(listener: View.OnClickListener?) {
        this.sendCodeListener = listener
    }
}
