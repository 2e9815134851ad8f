/*
 * Ignores login, logout, init and Google Play subscription events, and getSdkCallback returns a
 * new one while no SDK callback is set or after null clears it.
 */
package udek

import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder

class DefaultSdkCallback : QuickGameManager.SDKCallback {

    override fun onLoginFinished(user: QGUserData?, holder: QGUserHolder?) {
    }

    override fun onLogout() {
    }

    override fun onInitFinished(success: Boolean, error: String) {
    }

    override fun onGooglePlaySub(productId: String?, profileId: String?, isAutoRenewing: Boolean, consumed: Boolean) {}
}
