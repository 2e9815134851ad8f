package account.ui

import android.text.InputFilter

object InputFilters {

    /** For email and password fields: drops whitespace. */
    @JvmStatic
    fun defaultFilter(): InputFilter = keepOnly { !it.isWhitespace() }

    /** For codes: keeps ASCII letters and digits only. */
    fun createCodeFilter(): InputFilter = keepOnly { it in '0'..'9' || it in 'a'..'z' || it in 'A'..'Z' }

    private fun keepOnly(keep: (Char) -> Boolean) = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filter(keep)
        // null accepts the input unchanged
        if (kept.length == end - start) null else kept
    }
}
