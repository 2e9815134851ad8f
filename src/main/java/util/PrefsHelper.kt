package util

import android.content.Context

/**
 * Whether the user has ticked the agreement box, shared by the login and register screens.
 */
object PrefsHelper {

    private const val PREFS = "qg_sdk_prefs"
    private const val KEY_AGREEMENT = "agreement_checked"

    fun getAgreementChecked(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREEMENT, false)

    fun setAgreementChecked(context: Context, checked: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREEMENT, checked).apply()
    }
}
