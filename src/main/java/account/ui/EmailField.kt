/*
 * A standalone email input that applies the same 50-character filter, toggles its clear button and
 * reports a length-based validity flag to an optional listener on each edit. validate() runs the
 * full InputValidator email check, shows an empty or invalid message on failure and marks the
 * container's background as normal or error. getValidEmail returns the text only when validate()
 * passes.
 */
package account.ui

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference
import util.DialogHelper
import util.InputValidator

class EmailField(
    parentView: View,
    activity: Activity
) {
    /**
     * Called after every text change with the result of the length test in the watcher, not the
     * InputValidator check.
     */
    interface ValidityListener {
        fun onValidityChanged(isValid: Boolean)
    }

    var listener: ValidityListener? = null
    
    /**
     * Error messages are fetched through this weak reference, so they become null once the
     * activity has been collected.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private val emailInput: EditText? = parentView.findViewById(R.id.et_email)
    private val emailContainer: LinearLayout? = parentView.findViewById(R.id.ll_email)
    private val clearButton: ImageView? = parentView.findViewById(R.id.iv_email_clear)

    init {
        emailInput?.filters = arrayOf(
            InputFilters.defaultFilter(),
            InputFilter.LengthFilter(50)
        )
        
        clearButton?.setOnClickListener { view ->
            clearEmail(view)
        }
        
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(s: Editable?) {
                // The clear button is hidden only when the text is exactly empty.
                clearButton?.visibility = if ("" == s?.toString()) View.GONE else View.VISIBLE
                
                // Notify validity changed
                listener?.onValidityChanged(s != null && s.length >= 6)
            }
        })
    }

    /**
     * Calls validate(), so a failing email also shows the error dialog and switches the container
     * background before "" is returned.
     */
    fun getValidEmail(): String {
        return if (validate()) {
            emailInput?.text.toString()
        } else {
            ""
        }
    }

    fun clear() {
        emailInput?.setText("")
    }

    fun validate(): Boolean {
        val email = emailInput?.text.toString()
        val isValid = InputValidator.isValidEmail(email)
        
        if (!isValid) {
            val activity = activityRef.get()
            // Chooses the empty-email message for "" and the invalid-email message for any other
            // failing text.
            val errorMsg = if (TextUtils.isEmpty(email)) {
                activity?.getString(R.string.hw_error_email_empty)
            } else {
                activity?.getString(R.string.hw_error_email_invalid)
            }
            DialogHelper.showError(activity, errorMsg)
        }
        
        // Updated on every validate() call, so a passing check restores the normal background
        // after an earlier error.
        emailContainer?.setBackgroundResource(
            if (isValid) R.drawable.hw_inputbox_bg_normal
            else R.drawable.hw_inputbox_bg_error
        )
        
        return isValid
    }

    private fun clearEmail(view: View) {
        emailInput?.setText("")
    }
}
