package login

import android.app.Activity
import android.content.res.Configuration
import android.util.Log
import com.garvevio.opensdk.ApiParams
import com.garvevio.opensdk.GarveVioOpenSDK
import com.garvevio.opensdk.common.GarveVioCallback
import com.garvevio.opensdk.common.PaymentCallback
import com.garvevio.opensdk.http.ApiClient
import com.garvevio.opensdk.util.AppConfig
import com.garvevio.opensdk.util.ResponseCodec
import com.garvevio.opensdk.util.SdkAuth
import com.torrora.android.sdk.QGSdkManager
import org.json.JSONException
import org.json.JSONObject

/**
 * The open SDK's side of payment and logout: its check-out page, restoring its owned purchases,
 * and signing out of it.
 */
class PaymentLauncher {
    companion object {
        private const val TAG = "QGPaymentLauncher"

        /**
         * Opens the check-out page for the product and order once the payment token is there.
         * orderId is sent as the CP order id and qkOrderNo as the developer payload.
         */
        fun launch(activity: Activity, goodsId: String, orderId: String, qkOrderNo: String, cb: PaymentCallback) {
            AppConfig.cpOrderId = orderId
            AppConfig.developerPayload = qkOrderNo
            SdkAuth.ensureAuthToken(object : GarveVioCallback {
                override fun onSuccess(data: String) {
                    activity.runOnUiThread {
                        // direction 0 is landscape, as in the login page.
                        val landscape = activity.resources.configuration.orientation ==
                            Configuration.ORIENTATION_LANDSCAPE
                        val url = ApiParams.buildCheckoutUrl(AppConfig.getConfig().accessToken, goodsId, landscape, null)
                        PaymentWebFragment.newInstance(url, cb).show(activity.fragmentManager, PaymentWebFragment.TAG)
                    }
                }

                override fun onError(error: String) {
                    activity.runOnUiThread { cb.onError(error) }
                }
            })
        }

        /**
         * Asks the open SDK for the user's purchased (not yet consumed) items and reports each to
         * the game's pay callback: no game order, the purchase id, the product, the purchase JSON.
         */
        fun restorePurchase(activity: Activity) {
            SdkAuth.ensureAuthToken(object : GarveVioCallback {
                override fun onSuccess(data: String) {
                    ApiClient.getInstance().fetchPurchases("purchased", null, object : GarveVioCallback {
                        override fun onSuccess(data: String) {
                            val purchases = try {
                                val answer = JSONObject(data)
                                val body = if (ResponseCodec.isEncoded(answer)) {
                                    JSONObject(ResponseCodec.decode(answer.optString("data")))
                                } else {
                                    answer.optJSONObject("data") ?: JSONObject()
                                }
                                body.optJSONArray("purchases") ?: return
                            } catch (e: JSONException) {
                                Log.w(TAG, "restorePurchase: unreadable answer ${e.message}")
                                return
                            }
                            val payCallback = QGSdkManager.getInstance().payCallback
                            for (i in 0 until purchases.length()) {
                                val purchase = purchases.getJSONObject(i)
                                payCallback.onPaySuccess(
                                    purchase.optString("cp_order_id"), purchase.optString("purchase_id"),
                                    purchase.optString("product_id"), purchase.toString()
                                )
                            }
                        }

                        override fun onError(error: String) {
                            Log.w(TAG, "restorePurchase failed: $error")
                        }
                    })
                }

                override fun onError(error: String) {
                    Log.w(TAG, "restorePurchase auth failed: $error")
                }
            })
        }

        fun logout(activity: Activity, callback: LogoutCallback) {
            GarveVioOpenSDK.logout(activity)
            callback.onLogout()
        }
    }
}
