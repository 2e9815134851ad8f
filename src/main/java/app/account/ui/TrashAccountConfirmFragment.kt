package app.account.ui

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.account.presenter.TrashAccountConfirmPresenter
import app.account.presenter.TrashAccountConfirmPresenter.ConfirmView
import app.mvp.BasePresenterFragment
import app.widget.DialogHelper
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R

class TrashAccountConfirmFragment(private val listener: FinishListener) : BasePresenterFragment<ConfirmView, TrashAccountConfirmPresenter>(), ConfirmView {
    override fun createPresenter(): TrashAccountConfirmPresenter {
        return TrashAccountConfirmPresenter(this)
    }

    override fun initData() {}

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account_confirm
    }

    override fun onTrashSuccess() {
        this@TrashAccountConfirmFragment.hideLoading()
        // activity is null once detached; then the dialog and logout are skipped, but onFinish
        // still runs.
        val ctx = activity
        if (ctx != null) {
            DialogHelper.show(
                ctx, getString(R.string.hw_account_trash_success_content_1)
            )
            QGSdkManager.getInstance().logout(ctx)
        }
        listener.onFinish()
    }

    /**
     * The failure message is only logged, never shown to the user.
     */
    override fun onTrashFailed(msg: String) {
        Log.d("QGTrashAccountConfirm", "trashAccountFail $msg")
        this@TrashAccountConfirmFragment.hideLoading()
        listener.onFinish()
    }

    override fun initView(view: View) {
        Log.d("QGTrashAccountConfirm", "initView")
        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener {
            // Loading shown here is hidden in both onTrashSuccess and onTrashFailed.
            this@TrashAccountConfirmFragment.showLoading()
            Log.d("QGTrashAccountConfirm", "request api")
            presenter.trashAccount()
        }
        view.findViewById<Button>(R.id.hw_btn_destroy_account_mo)?.setOnClickListener {
            listener.onFinish()
        }
        // Without this input field, the confirm button's enabled state is never updated from typed
        // text.
        view.findViewById<EditText>(R.id.et_input)?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The confirm button is only enabled once the exact confirmation text is typed
                    if (s != null) {
                        // No trimming or case folding, so extra spaces keep the button disabled.
                        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.isEnabled = s.toString() == getString(R.string.hw_account_trash_content_confirm_input)
                    } else {
                        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.isEnabled = false
                    }
                }
            })
        }
    }

    interface FinishListener {
        fun onFinish()
    }

    companion object
}
