/*
 * Shows the first deletion warning and hands the user's choice to a Listener. The confirm button
 * calls onConfirm and the other button calls onCancel, which leaves navigation to the host.
 */
package app.account.ui

import android.view.View
import android.widget.Button
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment

class TrashAccountTipFragment(private val listener: Listener) : BaseFragment() {
    override fun onBackPressed(): Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account
    }

    override fun initView(view: View) {
        // These button ids are the same as in TrashAccountConfirmFragment, but each fragment looks
        // them up in its own inflated layout.
        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener {
            listener.onConfirm()
        }
        view.findViewById<Button>(R.id.hw_btn_destroy_account_mo)?.setOnClickListener {
            listener.onCancel()
        }
    }

    override fun initData() {}

    interface Listener {
        fun onCancel()
        fun onConfirm()
    }
}
