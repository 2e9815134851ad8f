/*
 * Binds an email field and a password field that already exist in a parent layout, and drives
 * their clear buttons, hint or error tips, the password visibility toggle and a dropdown of saved
 * accounts. Setup happens once in init: it finds the views, attaches the text watchers and click
 * handlers, and fills the email field from the valid accounts in AccountStore. The accounts list
 * and the single popupWindow field are shared by the init code, showAccountPopup and the row
 * handlers built in buildAccountList. Callers read values through getEmail and getPassword, which
 * validate and repaint the error state as a side effect.
 */
package account.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import com.torrora.android.sdk.R

import java.lang.ref.WeakReference

import kotlin.math.min

import accounts.AccountStore
import util.InputValidator

/**
 * 输入框统一
 */
class AccountInputView(activity: Activity, parentView: View) {

    /**
     * Holds only the saved emails that passed InputValidator.isValidEmail, in store order; it
     * backs the dropdown, and deleting a row also removes that entry from this list.
     */
    private val accounts = ArrayList<String>()
    /**
     * Stays null until the first dropdown is opened, and each open replaces it with a new window,
     * so every dismiss call is null-safe.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The validators and the popup read the activity through this weak reference, so they fall
     * back to default colours or return early once the activity has been collected.
     */
    private val activityRef = WeakReference<Activity>(activity)

    // ===== 控件区域 =====
    private var emailContainer: LinearLayout? = null
    private var emailInput: EditText? = null
    private var emailClear: ImageView? = null
    private var emailAlert: ImageView? = null
    private var emailTips: TextView? = null
    private var passwordContainer: LinearLayout? = null
    private var passwordInput: EditText? = null
    private var passwordTips: TextView? = null
    private var passwordAlert: ImageView? = null
    private var passwordClear: ImageView? = null
    private var passwordEye: ImageView? = null
    private var emailMore: FrameLayout? = null
    private var emailMoreIcon: ImageView? = null
    /**
     * Told on every password edit whether the text has at least six characters.
     */
    private var listener: PasswordLengthListener? = null

    /**
     * Runs once: finds the views, wires every listener, then prefills from the account store, so
     * the text watchers are already attached when the prefill calls setText.
     */
    init {
        emailContainer = parentView.findViewById<LinearLayout?>(R.id.ll_email)
        emailInput = parentView.findViewById<EditText?>(R.id.et_email)
        emailClear = parentView.findViewById<ImageView?>(R.id.iv_email_clear)
        emailAlert = parentView.findViewById<ImageView?>(R.id.iv_email_alert)
        emailTips = parentView.findViewById<TextView?>(R.id.tv_tips_email)
        passwordContainer = parentView.findViewById<LinearLayout?>(R.id.ll_password)
        passwordInput = parentView.findViewById<EditText?>(R.id.et_password)
        passwordTips = parentView.findViewById<TextView?>(R.id.tv_tips_password)
        passwordAlert = parentView.findViewById<ImageView?>(R.id.iv_password_alert)
        passwordClear = parentView.findViewById<ImageView?>(R.id.iv_password_clear)
        passwordEye = parentView.findViewById<ImageView?>(R.id.iv_password_eye)
        emailMore = parentView.findViewById<FrameLayout?>(R.id.fl_email_more)
        emailMoreIcon = parentView.findViewById<ImageView?>(R.id.iv_email_more)

        // The same listener serves both fields, so moving focus into either one closes an open
        // dropdown.
        val focusListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus && popupWindow?.isShowing == true) popupWindow?.dismiss()
        }
        emailInput?.onFocusChangeListener = focusListener
        passwordInput?.onFocusChangeListener = focusListener

        //邮箱输入框
        emailInput?.filters = arrayOf<InputFilter>(InputFilters.defaultFilter(), InputFilter.LengthFilter(50))
        // A tap on a field that already has focus does not change focus, so the click handler
        // dismisses the popup in that case too.
        emailInput?.setOnClickListener {
            if (popupWindow?.isShowing == true) popupWindow?.dismiss()
        }
        //X 清除邮箱内容
        emailClear?.setOnClickListener {
            emailInput?.setText("")
        }
        // Every edit, typed or set in code, clears the email error icon and shows the normal hint,
        // which puts the tip back into hint state after a failed validation.
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                emailAlert?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.getResources().getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.setText(activity.getResources().getString(R.string.hw_inputBox_email_hint))
                // Non-empty text shows the clear button; an empty field hides both the clear
                // button and the tip line.
                if (s?.toString() != "") {
                    emailClear?.setVisibility(View.VISIBLE)
                } else {
                    emailClear?.setVisibility(View.GONE)
                    emailTips?.visibility = View.GONE
                }
            }
        })

        // ==== 密码输入框
        passwordInput?.filters = arrayOf<InputFilter>(InputFilters.defaultFilter(), InputFilter.LengthFilter(20))
        // Mirrors the email watcher and also reports the password length to the listener on every
        // change.
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                passwordAlert?.visibility = View.GONE
                passwordTips?.visibility = View.VISIBLE
                passwordTips?.setTextColor(activity.getResources().getColor(R.color.hw_inputBox_hint_textColor))
                passwordTips?.setText(activity.getResources().getString(R.string.hw_inputBox_password_hint))
                if (s?.toString() != "") {
                    //X 清除密码按钮
                    passwordClear?.setVisibility(View.VISIBLE)
                    //眼睛
                    passwordEye?.visibility = View.VISIBLE
                } else {
                    passwordClear?.setVisibility(View.GONE)
                    passwordEye?.visibility = View.GONE
                    passwordTips?.visibility = View.GONE
                }
                // The check counts characters only and is separate from
                // InputValidator.isValidPassword. For example, "abc12" gives 5, so the listener
                // gets false, and "abc123" gives 6, so it gets true; a null Editable counts as 0.
                val valid = (s?.length ?: 0) >= 6
                listener?.onLengthValid(valid)
            }
        })
        //X 清除密码内容
        passwordClear?.setOnClickListener {
            //设置输入框为空
            passwordInput?.setText("")
        }
        // Any transformation other than the HideReturns singleton counts as hidden, so the first
        // tap reveals the text and the next tap masks it again.
        passwordEye?.setOnClickListener {
            if (passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                showPassword()
            } else {
                hidePassword()
            }
        }

        //箭头
        emailMore?.setOnClickListener {
            // The arrow acts as a toggle: if the dropdown is showing it closes, otherwise a new
            // one is built from the current accounts list.
            if (popupWindow?.isShowing == true) {
                popupWindow?.dismiss()
            } else {
                showAccountPopup()
            }
        }

        //默认填充第一个账号
        val info = AccountStore.getInstance().getAccountInfo()
        val infoList = info?.getAccounts()
        if (infoList == null || infoList.isEmpty()) {
            emailMore?.visibility = View.GONE
        } else {
            // Entries that fail email validation never reach the dropdown or the prefill.
            for (storedEmail in infoList) {
                // 去验证邮箱的有效性
                if (InputValidator.isValidEmail(storedEmail)) {
                    accounts.add(storedEmail)
                }
            }
            // With no valid account the arrow is hidden. With two or more the arrow is shown and
            // the first account is filled in. With exactly one, that account is filled in and the
            // arrow stays hidden, since there is nothing else to pick.
            if (accounts.size == 0) {
                emailMore?.visibility = View.GONE
            } else if (accounts.size != 1) {
                emailMore?.visibility = View.VISIBLE
                emailMore?.isClickable = true
                emailMore?.isFocusable = true
                emailClear?.visibility = View.GONE
                emailInput?.setText(accounts.get(0))
            } else {
                emailInput?.setText(accounts.get(0))
                emailMore?.visibility = View.GONE
            }
        }
    }

    /**
     * 获取必填、合法的 email
     */
    fun getEmail(): String {
        // Returns the field text only when it passes validation, otherwise an empty string; either
        // way validateEmail repaints the tip, icon and background.
        return if (validateEmail()) {
            emailInput?.text.toString()
        } else {
            ""
        }
    }

    /**
     * 获取必填、合法的 密码
     */
    fun getPassword(): String {
        // Same contract as getEmail, using validatePassword.
        return if (validatePassword()) {
            passwordInput?.text.toString()
        } else {
            ""
        }
    }

    fun getListener(): PasswordLengthListener? = listener

    /**
     * Passing null stops the length callbacks; the watcher reads this field on each edit.
     */
    fun setListener(listener: PasswordLengthListener?) {
        this.listener = listener
    }

    fun dismissPopup() {
        popupWindow?.dismiss()
    }

    /**
     * Setting the transformation moves the caret, so the selection is put back at the end of the
     * text.
     */
    fun showPassword() {
        passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * Same caret handling as showPassword, with the closed-eye icon.
     */
    fun hidePassword() {
        passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_close)
    }

    /***
     * 点击下拉框
     */
    private fun showAccountPopup() {
        // Does nothing if the activity is gone or the email field was not found; the keyboard is
        // hidden first so it does not cover the dropdown.
        val activity = activityRef.get() ?: return
        val input = emailInput ?: return
        hideKeyboard(activity)
        // 弹出的窗口view初始化
        val view = buildAccountList(activity, accounts, input)
        // Width follows the email container, or the input if the container is missing. Height is
        // one input height per row, capped at five rows: with 7 accounts and a 120px input that
        // gives 600px, and the rest scroll.
        popupWindow = PopupWindow(
            view, (emailContainer?.width ?: input.width),
            (input.height * min(5, accounts.size))
        )
        // The popup is marked as not needing the input method, so it does not interact with the
        // soft keyboard.
        popupWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupWindow?.showAsDropDown(input)
    }

    /**
     * Builds one inflated row per account inside a vertical LinearLayout wrapped in a ScrollView.
     * Each row gets its own handlers, which close over the layout, the list and the target field.
     */
    private fun buildAccountList(
        activity: Activity,
        accountList: MutableList<String>,
        accountField: EditText
    ): View {
        val linearLayout = LinearLayout(activity)
        linearLayout.setBackgroundColor(Color.TRANSPARENT)
        // Every row is as wide as the popup and as tall as the input, which is the same unit the
        // popup height is computed from.
        val layoutParams = LinearLayout.LayoutParams(
            (emailContainer?.width ?: accountField.width),
            accountField.height
        )
        for (account in accountList) {
            val itemView = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val name = itemView.findViewById<TextView>(R.id.qg_txt_login_item)
            name.text = account
            //设置TextView的点击事件，用来将该条目的数据赋予给邮箱输入框
            name.setOnClickListener(View.OnClickListener {
                popupWindow?.dismiss()
                if (emailAlert != null && emailTips != null) {
                    emailAlert?.setVisibility(View.GONE)
                    emailTips?.setTextColor(activity.getResources().getColor(R.color.hw_inputBox_hint_textColor))
                    emailTips?.setText(activity.getResources().getString(R.string.hw_inputBox_email_hint))
                }
                accountField.setText(name.text.toString())
            })
            //ImageView的点击事件，用来删除此条记录
            val imageView = itemView.findViewById<ImageView>(R.id.qg_img_login_info_delete)
            // Deleting a row removes the account from the persistent store, from the in-memory
            // list and from the layout. If the field currently shows that account, the field is
            // cleared first.
            imageView.setOnClickListener { // 将本地存储的account删除
                val accountStore = AccountStore.getInstance()
                val removedAccount = name.text.toString()
                if (accountField.text.toString() == removedAccount) {
                    accountField.setText("")
                }
                itemView.visibility = View.GONE
                linearLayout.removeView(itemView)
                accountStore.removeAccount(removedAccount)
                accountList.remove(removedAccount)

                // When the last row goes, the arrow icon is hidden, the popup closes and the list
                // is emptied. Otherwise the open window is resized in place.
                if (0 == linearLayout.childCount) {
                    emailMoreIcon?.visibility = View.GONE
                    popupWindow?.dismiss()
                    accountList.clear()
                } else {
                    linearLayout.invalidate()
                    // 再执行更新popupwindow大小
                    val maxHeight = accountField.height * min(5, accountList.size)
                    popupWindow?.update(
                        emailContainer?.width ?: accountField.width,
                        maxHeight
                    )
                }
            }
            linearLayout.addView(itemView, layoutParams)
        }
        // Styling is applied after the rows are added: a 1px padding inside the rounded background
        // drawable, with dividers drawn only between rows.
        val linearLayoutParent = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.layoutParams = linearLayoutParent
        linearLayout.setPadding(1, 1, 1, 1)
        linearLayout.setBackgroundResource(R.drawable.qg_account_pop_bg)
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        linearLayout.dividerDrawable = activity.getResources().getDrawable(R.drawable.qg_input_divider_s)
        linearLayout.invalidate()

        // The ScrollView lets rows past the five-row height cap scroll inside the fixed-height
        // popup.
        val scrollView = ScrollView(activity)
        scrollView.addView(linearLayout)
        return scrollView
    }

    /**
     * 检查邮箱是否有效
     *
     * @return true ：表示有效  false 表示无效
     */
    private fun validateEmail(): Boolean {
        // Reads the field text and repaints the whole email state from the result: the alert icon,
        // the tip colour and text, and the container background.
        val email = emailInput?.text.toString()
        val isValid = InputValidator.isValidEmail(email)

        val resources = activityRef.get()?.getResources()
        if (!isValid) {
            emailAlert?.setVisibility(View.VISIBLE)
            emailTips?.setVisibility(View.VISIBLE)
            // If the activity has been collected, the colours fall back to Color.YELLOW for errors
            // and Color.WHITE for hints.
            emailTips?.setTextColor(resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)

            // An empty field gets the "empty" message; any other failure gets the "invalid"
            // message.
            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.hw_error_email_empty)
            } else {
                emailTips?.setText(R.string.hw_error_email_invalid)
            }
            // 设置错误背景
            emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailAlert?.setVisibility(View.GONE)

            emailTips?.setTextColor(resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            emailTips?.setText(resources?.getString(R.string.hw_inputBox_email_hint))
            // 设置正常背景
            emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    /**
     * 检查密码是否有效
     *
     * @return true ：表示有效  false 表示无效
     */
    private fun validatePassword(): Boolean {
        // Same flow as validateEmail, but it uses InputValidator.isValidPassword rather than the
        // six-character check in the watcher.
        val password = passwordInput?.text.toString()
        val isValid = InputValidator.isValidPassword(password)

        val resources = activityRef.get()?.getResources()
        if (!isValid) {
            passwordAlert?.setVisibility(View.VISIBLE)
            passwordTips?.setVisibility(View.VISIBLE)
            passwordTips?.setTextColor(resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)

            // As with email, an empty password and a rejected password get different messages.
            if (TextUtils.isEmpty(password)) {
                passwordTips?.setText(R.string.hw_error_password_empty)
            } else {
                passwordTips?.setText(R.string.hw_error_password_invalid)
            }
            // 设置错误背景
            passwordContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            passwordAlert?.setVisibility(View.GONE)

            passwordTips?.setTextColor(resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            passwordTips?.setText(R.string.hw_inputBox_password_hint)
            // 设置正常背景
            passwordContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    /**
     * 隐藏软键盘
     */
    private fun hideKeyboard(activity: Activity) {
        // Uses the decor view's window token, so the keyboard hides whichever field has focus;
        // flags 0 requests no special hide behaviour.
        val imm = activity.applicationContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * Implemented by the caller to react, for example, by enabling a submit control each time the
     * password crosses six characters.
     */
    interface PasswordLengthListener {
        fun onLengthValid(valid: Boolean)
    }
}
