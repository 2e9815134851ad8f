/*
 * Collects an invite code and hands it to the host activity through InviteCodeListener, then shows
 * the activation outcome when a matching EventMessage arrives on the main thread. The host is
 * captured in onAttach as a weak reference, so submit and close calls do nothing if the host does
 * not implement the interface or is gone. Input passes a code filter and a 50-character cap. A
 * text watcher shows the clear icon and enables submit only from four characters on.
 */
package app.auth

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import account.ui.InputFilters
import app.usercenter.InviteCodeListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import java.lang.ref.WeakReference
import util.DialogHelper
import event.EventMessage

class InviteCodeFragment : BaseFragment() {

    /**
     * Stays null unless the attached context implements InviteCodeListener.
     */
    private var listener: WeakReference<InviteCodeListener>? = null
    private var codeInput: EditText? = null
    private var clearButton: ImageView? = null

    private fun onSubmitClicked(view: View) {
        val code = codeInput?.text.toString()
        // Empty input is ignored here; the watcher below already keeps submit disabled under four
        // characters.
        if (TextUtils.isEmpty(code)) return
        listener?.get()?.submitInviteCode(code)
    }

    private fun onClearClicked(view: View) {
        codeInput?.setText("")
    }

    private fun onExitClicked(view: View) {
        onBackPressed()
    }

    private fun bindViews(view: View) {
        codeInput = view.findViewById(R.id.et_code)
        clearButton = view.findViewById(R.id.iv_clear)
        val submitButton = view.findViewById<TextView>(R.id.tv_submit)
        // Exit and the back path both end in onBackPressed, which asks the host to close the page.
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { v -> onExitClicked(v) }
        submitButton?.setOnClickListener { v -> this@InviteCodeFragment.onSubmitClicked(v) }

        // Filters run in array order: the code filter first, then the 50-character length cap.
        codeInput?.setFilters(arrayOf<InputFilter>(InputFilters.createCodeFilter(), InputFilter.LengthFilter(50)))
        clearButton?.setOnClickListener { v -> this@InviteCodeFragment.onClearClicked(v) }
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // The clear icon is hidden only when the text is exactly empty.
                clearButton?.setVisibility(
                    if ("" == editable?.toString()) View.GONE
                    else View.VISIBLE
                )
                // A null editable counts as length 0. For example, "ABC" leaves submit disabled
                // and "ABCD" enables it.
                submitButton?.setEnabled((editable?.length ?: 0) >= 4)
            }
        })
    }

    override fun onBackPressed(): Boolean {
        listener?.get()?.closePage()
        // Returning true marks the back press as handled by this fragment.
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InviteCodeListener) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; bindViews wires the views before the view
        // is returned.
        return inflater.inflate(R.layout.hw_fragment_invite_code, container, false)
            .also { bindViews(it) }
    }

    /**
     * Handles only "action.active_invite_code". Success shows the success string through the same
     * error dialog helper, and failure shows the event's own message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage?) {
        if (event == null) {
            return
        }
        if ("action.active_invite_code" == event.action) {
            if (event.success) {
                DialogHelper.showError(requireActivity(), getString(R.string.qg_str_success))
            } else {
                DialogHelper.showError(requireActivity(), event.message)
            }
        }
    }

}
