/*
 * Keeps the login emails in private shared preferences as one JSON array string, behind a single
 * shared instance. Each change reads the whole list through getAccountInfo, rebuilds it and writes
 * it back with save. The QGSdkManager context, which is set from the first activity given to
 * notifyActivityChange, must exist before any of this runs.
 */
package accounts

import android.content.Context
import com.torrora.android.sdk.QGSdkManager
import org.json.JSONArray

/**
 * The emails that logged in on this device, newest first, for the login screen's dropdown.
 */
class AccountStore private constructor() {

    class AccountInfo(private val accounts: List<String>) {
        fun getAccounts(): List<String> = accounts
    }

    private fun prefs() = QGSdkManager.getInstance().context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** null when no email is stored. */
    fun getAccountInfo(): AccountInfo? {
        val json = prefs().getString(KEY_ACCOUNTS, null) ?: return null
        val array = JSONArray(json)
        return AccountInfo(List(array.length()) { array.getString(it) })
    }

    fun addAccount(email: String) {
        // The email goes first and its older copy is filtered out, so adding b to [a, b, c] stores
        // [b, a, c].
        save(listOf(email) + (getAccountInfo()?.getAccounts() ?: emptyList()).filter { it != email })
    }

    fun removeAccount(email: String) {
        save((getAccountInfo()?.getAccounts() ?: emptyList()).filter { it != email })
    }

    private fun save(accounts: List<String>) {
        prefs().edit().putString(KEY_ACCOUNTS, JSONArray(accounts).toString()).apply()
    }

    companion object {
        private const val PREFS = "qg_accounts"
        private const val KEY_ACCOUNTS = "accounts"
        private val instance = AccountStore()

        fun getInstance(): AccountStore = instance
    }
}
