package data

import android.view.View

/**
 * A floating window's settings: its tag (one window per tag), whether it should show, and the
 * two ways the game hears whether it was created.
 */
data class FloatConfig(
    var floatTag: String? = null,
    var needShow: Boolean = true,
    var callbacks: OnFloatCallbacks? = null,
    var floatCallbacks: FloatCallbacks? = null
)

interface OnFloatCallbacks {
    /** view is the window's container when created, null when not. */
    fun createdResult(isCreated: Boolean, msg: String?, view: View?)
}

/** The lambda form of OnFloatCallbacks. */
class FloatCallbacks {
    var builder: Builder? = null

    class Builder {
        var createdResult: ((Boolean, String?, View?) -> Unit)? = null
    }
}
