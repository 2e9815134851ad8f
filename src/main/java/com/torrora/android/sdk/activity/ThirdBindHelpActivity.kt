package com.torrora.android.sdk.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.BindEmailFragment
import app.usercenter.BindEmailCallback
import com.sdk.TikTokLoginHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.http.HttpCallback
import com.torrora.android.sdk.http.HttpError
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import org.json.JSONObject
import udek.CallbackRegistry
import udek.ConfigManager
import util.DialogHelper
import util.InputValidator

/**
 * Binds an account to the current user; started by UserCenterEntry.startBindHelp for request 507
 * with the extras "type" and "openType". Email ("13") asks for the address, sends a code and
 * finishes in BindEmailFragment; other types go through the provider's sign-in screen.
 */
class ThirdBindHelpActivity : BaseActivity(), BindEmailCallback {
    private val tag = "QGThirdBindHelp"
    private var containerId = 0
    private var emailStep: View? = null
    private var bindFragment: BindEmailFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val openType = intent.getStringExtra("openType")
        Log.d(tag, "${intent.getStringExtra("type")} openType=$openType")
        when (openType) {
            "13" -> showEmailStep()
            "14" -> VKLoginHelper.start(this)
            "27" -> TikTokLoginHelper.start(this)
            else -> fail("Sign-in for this account type is not available")
        }
    }

    private fun showEmailStep() {
        val root = FrameLayout(this)
        containerId = View.generateViewId()
        root.id = containerId
        val step = LinearLayout(this)
        step.orientation = LinearLayout.VERTICAL
        step.setPadding(32, 32, 32, 32)
        val title = TextView(this)
        title.setText(R.string.hw_accountCenter_email)
        val emailInput = EditText(this)
        emailInput.setHint(R.string.hw_inputBox_email_hint)
        val send = Button(this)
        send.setText(R.string.hw_msg_email_code)
        send.setOnClickListener {
            val email = emailInput.text.toString().trim()
            if (InputValidator.isValidEmail(email)) {
                sendCode(email, 2)
            } else {
                showToast(R.string.hw_error_email_invalid)
            }
        }
        step.addView(title)
        step.addView(emailInput)
        step.addView(send)
        root.addView(step)
        emailStep = step
        setContentView(root)
    }

    /**
     * The first sent code opens the code and password form for that address; later ones are resends.
     */
    override fun sendCode(email: String, type: Int) {
        showLoading(getString(R.string.hw_msg_email_code))
        val params: MutableMap<String, Any> = HashMap()
        params["email"] = email
        params["type"] = type
        SDKHttpUtils.post("/v1/user/sendCode", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                if (bindFragment == null) {
                    showBindForm(email)
                } else {
                    showToast(R.string.hw_msg_send_code_successful)
                }
            }

            override fun onFailed(error: HttpError) {
                dismissLoading()
                DialogHelper.showError(this@ThirdBindHelpActivity, error.message)
            }
        })
    }

    private fun showBindForm(email: String) {
        val fragment = BindEmailFragment()
        fragment.setEmail(email)
        fragment.setCallback(this)
        bindFragment = fragment
        emailStep?.visibility = View.GONE
        supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
    }

    /**
     * On success the user's bind info is updated and the user center gets RESULT_OK for 507;
     * a refused bind shows its message and leaves the form open.
     */
    override fun bindEmail(email: String, code: String, password: String) {
        showLoading(getString(R.string.hw_msg_committing))
        val params: MutableMap<String, Any> = HashMap()
        params["email"] = email
        params["code"] = code
        params["password"] = password
        SDKHttpUtils.post("/v1/user/bindEmail", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                dismissLoading()
                result.optJSONObject("data")?.optJSONObject("bindInfo")?.let { ConfigManager.updateBindInfo(it) }
                finishWithOK(Intent())
            }

            override fun onFailed(error: HttpError) {
                dismissLoading()
                DialogHelper.showError(this@ThirdBindHelpActivity, error.message)
            }
        })
    }

    override fun onClose() {
        finishWithCancel()
    }

    /**
     * The provider's sign-in screen answers here. There is no server call that binds a provider
     * account, so even a signed-in provider ends in a reported failure.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_CANCELED -> finishWithCancel()
            RESULT_OK -> fail("Binding this account type is not supported")
            else -> fail(data?.getStringExtra(BaseActivity.EXTRA_MESSAGE) ?: "Sign-in failed")
        }
    }

    private fun fail(message: String) {
        Log.w(tag, "bind failed: $message")
        CallbackRegistry.getBindFailedListener().onBindFailed(message)
        showToast(message)
        finishWithFail(message)
    }
}
