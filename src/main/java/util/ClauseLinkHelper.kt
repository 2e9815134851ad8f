package util

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.agreement.AgreementSpan
import com.torrora.android.sdk.R

object ClauseLinkHelper {

    /**
     * Turns the service, privacy and third-party titles inside the clause text into AgreementSpan
     * links. A title that the text does not contain gets no link.
     */
    fun setClauseLink(activity: FragmentActivity, view: TextView?) {
        if (view == null) return
        val text = SpannableString(view.text)
        val links = listOf(
            1 to R.string.qg_agreement_service,
            2 to R.string.qg_agreement_policy,
            3 to R.string.qg_agreement_third_service
        )
        for ((type, titleRes) in links) {
            val title = activity.getString(titleRes)
            val start = text.indexOf(title)
            if (start >= 0) {
                text.setSpan(AgreementSpan(activity, type), start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        view.text = text
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
