package com.torrora.android.sdk.pay

import android.content.Context
import android.content.SharedPreferences
import com.torrora.android.sdk.QGSdkManager

/**
 * Purchases a single-player game was already told about, by profile id, kept until the order is
 * cleared, so a purchase found again is consumed and reported rather than delivered twice.
 */
object PendingPurchaseStore {

    fun save(profileId: String, json: String) {
        prefs()?.edit()?.putString(profileId, json)?.apply()
    }

    fun contains(profileId: String): Boolean = prefs()?.contains(profileId) == true

    fun remove(profileId: String) {
        prefs()?.edit()?.remove(profileId)?.apply()
    }

    private fun prefs(): SharedPreferences? =
        QGSdkManager.getInstance().context?.getSharedPreferences("qg_pending_purchase", Context.MODE_PRIVATE)
}
