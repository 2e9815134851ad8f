package renrotec

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import data.FloatConfig

/**
 * One floating window: an empty container laid over the activity's content, which the game fills
 * from the created callback. FloatManager keeps it by its tag until it is removed.
 */
class FloatWindow(private val context: Context, val config: FloatConfig) {

    interface CreateCallback {
        fun onComplete(success: Boolean)
    }

    private var frameLayout: FrameLayout? = null

    fun createWindow(callback: CreateCallback) {
        val content = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
        if (content == null) {
            val msg = "Context exception. A float window needs an activity context."
            callback.onComplete(false)
            config.callbacks?.createdResult(false, msg, null)
            config.floatCallbacks?.builder?.createdResult?.invoke(false, msg, null)
            return
        }
        val view = FrameLayout(context)
        view.tag = config.floatTag
        content.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        frameLayout = view
        // Kept by FloatManager first, so the game's callback can already find the window by its tag.
        callback.onComplete(true)
        config.callbacks?.createdResult(true, null, view)
        config.floatCallbacks?.builder?.createdResult?.invoke(true, null, view)
    }

    fun setVisible(visibility: Int, needShow: Boolean) {
        config.needShow = needShow
        frameLayout?.visibility = visibility
    }

    /** Takes the window off the screen and out of FloatManager; force also stops a running exit fade. */
    fun remove(force: Boolean) {
        val view = frameLayout ?: return
        if (force) {
            view.animate().cancel()
        }
        (view.parent as? ViewGroup)?.removeView(view)
        frameLayout = null
        FloatManager.remove(config.floatTag)
    }

    /** Fades the window out, then removes it. */
    fun exit() {
        val view = frameLayout ?: return
        view.animate().alpha(0f).setDuration(EXIT_DURATION_MS).withEndAction { remove(false) }.start()
    }

    private companion object {
        const val EXIT_DURATION_MS = 200L
    }
}
