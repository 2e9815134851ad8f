/*
 * Shows the final deletion confirmation screen. The confirm button is enabled only when the typed
 * text matches a confirmation string resource. Pressing it shows loading and runs the presenter's
 * check, and a successful check starts the delete call. Both outcomes hide loading and call the
 * listener's onFinish, and on success a message dialog is shown and the SDK session is logged out
 * first.
 */
package app.account.ui

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.account.presenter.TrashAccountPresenter
import app.account.presenter.TrashAccountPresenter.TrashAccountView
import app.mvp.BasePresenterFragment
import util.DialogHelper
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R
import udek.ConfigManager

class TrashAccountConfirmFragment(private val listener: FinishListener) : BasePresenterFragment<TrashAccountView, TrashAccountPresenter>(), TrashAccountView {
    override fun createPresenter(): TrashAccountPresenter {
        return TrashAccountPresenter(this)
    }

    // The check passes no token on, so the delete request carries the session's auth token.
    override fun onCheckSuccess() = mPresenter.trashAccount(ConfigManager.authToken())

    /**
     * A failed check is handled exactly like a failed delete, so no separate message appears and
     * the flow simply ends.
     */
    override fun onCheckFailed(msg: String) = onTrashAccountFailed(msg)

    override fun initData() {}

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account_confirm
    }

    override fun onTrashAccountSuccess() {
        this@TrashAccountConfirmFragment.hideLoading()
        // activity is null when the fragment is not attached. In that case the dialog and logout
        // are skipped, but onFinish still runs.
        val ctx = activity
        if (ctx != null) {
            DialogHelper.showError(
                ctx, getString(R.string.hw_account_trash_success_content_1)
            )
            QGSdkManager.getInstance().logout(ctx)
        }
        listener.onFinish()
    }

    /**
     * This only logs the message, so nothing is shown to the user before the flow finishes.
     */
    override fun onTrashAccountFailed(msg: String) {
        Log.d("QGTrashAccountConfirm", "trashAccountFail $msg")
        this@TrashAccountConfirmFragment.hideLoading()
        listener.onFinish()
    }

    override fun initView(view: View) {
        Log.d("QGTrashAccountConfirm", "initView")
        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener {
            // Loading shown here is hidden in both onTrashAccountSuccess and onTrashAccountFailed.
            this@TrashAccountConfirmFragment.showLoading()
            Log.d("QGTrashAccountConfirm", "request api")
            mPresenter.checkTrashAccount()
        }
        // Cancel ends the flow without any server call.
        view.findViewById<Button>(R.id.hw_btn_destroy_account_mo)?.setOnClickListener {
            listener.onFinish()
        }
        view.findViewById<EditText>(R.id.et_input)?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The confirm button is only enabled once the exact confirmation text is typed
                    if (s != null) {
                        // The comparison is exact String equality, so a trailing space or a
                        // different letter case keeps the button disabled.
                        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.isEnabled = s.toString() == getString(R.string.hw_account_trash_content_confirm_input)
                    } else {
                        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.isEnabled = false
                    }
                }
            })
        }
    }

    /**
     * The host implements this and gets a call when the flow ends, whether by cancel, failure or
     * success.
     */
    interface FinishListener {
        fun onFinish()
    }

    companion object
}
