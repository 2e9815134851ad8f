package com.torrora.android.sdk.base

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on only when the previous one passed at least a short interval ago.
 */
class DebounceClickListener(private val onClick: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL_MS) {
            return
        }
        lastClickTime = now
        onClick.invoke(v)
    }

    private companion object {
        const val INTERVAL_MS = 800L
    }
}
