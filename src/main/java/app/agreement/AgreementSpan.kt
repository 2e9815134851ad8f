/*
 * A clickable text span that opens one of three agreement documents when tapped and draws itself
 * in a configured color with no underline. The agreementType given at construction picks the
 * config value and the title string; values starting with "http" open as a URL page, any other
 * value is passed as inline content. The activity is held through a weak reference, so the span
 * does not keep it alive. When the chosen config value is empty, AccountApi.onEmptyAgreement is
 * called instead.
 */
package app.agreement

import android.app.Activity
import android.content.Context
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWWebViewActivity
import udek.ConfigManager
import java.lang.ref.WeakReference
import app.usercenter.AccountApi

/**
 * 协议
 */
class AgreementSpan(
    activity: Activity,
    private val agreementType: Int,
) : ClickableSpan() {
    /**
     * Default link color; the three-argument constructor replaces it after the primary constructor
     * has run.
     */
    private var colorRes = R.color.qg_agreement_service_and_policy_color

    /**
     * colorId must be a color resource id, because updateDrawState resolves it with
     * ContextCompat.getColor.
     */
    constructor(activity: Activity, agreementType: Int, colorId: Int) : this(activity, agreementType) {
        this.colorRes = colorId
    }

    private val activityRef = WeakReference(activity)

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The color is resolved from the SDK's top context, not the stored activity; if that
        // context is null the paint keeps the link color set by super.
        val context = QGSdkManager.getInstance().topContext()
        context?.let {
            ds.color = ContextCompat.getColor(it, colorRes)
        }
        // super turns underlining on, so it has to be switched off after the call.
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // 1: 服务协议, 2: 隐私政策, 其他: 第三方服务协议
        when (agreementType) {
            1 -> {
                val content: String = ConfigManager.userAgreementUrl()
                if (!TextUtils.isEmpty(content)) {
                    // If the activity has been collected, the whole click is dropped, including
                    // the empty fallback below.
                    val activity = activityRef.get() ?: return

                    if (content.startsWith("http")) {
                        HWWebViewActivity.openUrl(
                            activity,
                            activity.getString(R.string.qg_agreement_service),
                            content
                        )
                    } else {
                        HWWebViewActivity.openContent(
                            activity,
                            activity.getString(R.string.qg_agreement_service),
                            content
                        )
                    }
                    // Returning here skips the onEmptyAgreement fallback at the end.
                    return
                }
            }
            2 -> {
                val content: String = ConfigManager.privacyPolicyUrl()
                if (!TextUtils.isEmpty(content)) {
                    val activity = activityRef.get() ?: return

                    if (content.startsWith("http")) {
                        HWWebViewActivity.openUrl(
                            activity,
                            activity.getString(R.string.qg_agreement_policy),
                            content
                        )
                    } else {
                        HWWebViewActivity.openContent(
                            activity,
                            activity.getString(R.string.qg_agreement_policy),
                            content
                        )
                    }

                    return
                }
            }
            else -> {
                // Any type other than 1 or 2, such as 0 or -1, falls into this branch.
                val thirdContent = ConfigManager.thirdAgreementUrl()
                if (!TextUtils.isEmpty(thirdContent)) {
                    val activity = activityRef.get() ?: return

                    if (thirdContent.startsWith("http")) {
                        HWWebViewActivity.openUrl(
                            activity,
                            activity.getString(R.string.qg_agreement_third_service),
                            thirdContent
                        )
                    } else {
                        HWWebViewActivity.openContent(
                            activity,
                            activity.getString(R.string.qg_agreement_third_service),
                            thirdContent
                        )
                    }

                    return
                }
            }
        }
        // Reached only when the selected config value is empty.
        AccountApi.onEmptyAgreement()

    }
}
