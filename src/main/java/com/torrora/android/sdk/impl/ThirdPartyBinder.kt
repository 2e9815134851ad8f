package com.torrora.android.sdk.impl

import android.app.Activity
import app.usercenter.UserCenterEntry

object ThirdPartyBinder {
    /**
     * A bound row asks to unbind, an unbound one to bind; the result comes back under request 507.
     */
    @JvmStatic
    fun startBind(activity: Activity, isBind: Boolean, openType: String) {
        UserCenterEntry.startBindHelp(activity, isBind, openType)
    }
}
