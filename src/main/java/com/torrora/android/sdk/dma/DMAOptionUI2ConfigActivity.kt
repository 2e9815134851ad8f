package com.torrora.android.sdk.dma

import android.app.Activity
import com.torrora.android.sdk.activity.DMAOptionUserCenterActivity

/**
 * The consent-banner (como) entry to the same DMA options and the same kept choice.
 */
class DMAOptionUI2ConfigActivity : DMAOptionUserCenterActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(DMAOptionUserCenterActivity.optionsIntent(activity, DMAOptionUI2ConfigActivity::class.java))
        }
    }
}
