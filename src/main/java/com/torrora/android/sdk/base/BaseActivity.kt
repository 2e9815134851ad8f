package com.torrora.android.sdk.base

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the SDK's screens: a loading indicator, toasts, activity results for the login helpers,
 * and EventBus registration for subclasses that declare @Subscribe methods.
 */
abstract class BaseActivity : FragmentActivity() {

    private var loadingDialog: Dialog? = null
    private var loadingText: TextView? = null
    private val handler = Handler(Looper.getMainLooper())
    private val dismissTask = Runnable { dismissLoading() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBus(this)
    }

    override fun onDestroy() {
        handler.removeCallbacks(dismissTask)
        dismissLoading()
        unregisterEventBus(this)
        super.onDestroy()
    }

    fun showLoading(message: String?) {
        handler.removeCallbacks(dismissTask)
        if (isFinishing) {
            return
        }
        val dialog = loadingDialog ?: buildLoadingDialog().also { loadingDialog = it }
        loadingText?.text = message ?: ""
        loadingText?.visibility = if (message.isNullOrEmpty()) TextView.GONE else TextView.VISIBLE
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismissLoading() {
        handler.removeCallbacks(dismissTask)
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Leaves the indicator up a moment longer, so a result shown right after it is not a flash.
     */
    fun dismissLoadingDelayed() {
        handler.removeCallbacks(dismissTask)
        handler.postDelayed(dismissTask, LOADING_DISMISS_DELAY_MS)
    }

    fun showToast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message ?: "", Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(message: String?) {
        Toast.makeText(this, message ?: "", Toast.LENGTH_LONG).show()
    }

    fun finishWithOK(data: Intent) {
        setResult(RESULT_OK, data)
        finish()
    }

    fun finishWithFail(message: String?) {
        setResult(RESULT_FAIL, Intent().putExtra(EXTRA_MESSAGE, message))
        finish()
    }

    fun finishWithCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun buildLoadingDialog(): Dialog {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val padding = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(ProgressBar(this))
        val text = TextView(this)
        text.setPadding(padding, 0, 0, 0)
        layout.addView(text)
        loadingText = text
        dialog.setContentView(layout)
        return dialog
    }

    companion object {
        const val RESULT_FAIL = 2
        const val EXTRA_MESSAGE = "message"
        private const val LOADING_DISMISS_DELAY_MS = 500L
    }
}

/** EventBus refuses to register an object without @Subscribe methods, so only those are registered. */
internal fun registerEventBus(subscriber: Any) {
    if (hasSubscribeMethods(subscriber.javaClass) && !EventBus.getDefault().isRegistered(subscriber)) {
        EventBus.getDefault().register(subscriber)
    }
}

internal fun unregisterEventBus(subscriber: Any) {
    if (EventBus.getDefault().isRegistered(subscriber)) {
        EventBus.getDefault().unregister(subscriber)
    }
}

private fun hasSubscribeMethods(type: Class<*>): Boolean {
    var c: Class<*>? = type
    while (c != null && c != Any::class.java) {
        if (c.declaredMethods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            return true
        }
        c = c.superclass
    }
    return false
}
