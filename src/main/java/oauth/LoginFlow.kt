package oauth

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.AuthResponse
import java.security.SecureRandom

/**
 * One TikTok Login Kit authorization (PKCE): init opens TikTok's authorization, and the redirect
 * intent that comes back is handed to handleIntent. The client key and redirect URI are the app's
 * meta-data TikTokClientKey and TikTokRedirectUri.
 */
class LoginFlow(private val listener: LoginListener) {
    private var redirectUri = ""
    private var codeVerifier = ""

    companion object {
        private const val SCOPE = "user.info.basic"
        private const val META_CLIENT_KEY = "TikTokClientKey"
        private const val META_REDIRECT_URI = "TikTokRedirectUri"
        private const val VERIFIER_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"
        private val random = SecureRandom()

        private fun randomString(length: Int): String =
            (1..length).map { VERIFIER_CHARS[random.nextInt(VERIFIER_CHARS.length)] }.joinToString("")
    }

    fun init(authApi: AuthApi, activity: Activity) {
        val meta = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA).metaData
        redirectUri = meta?.getString(META_REDIRECT_URI) ?: ""
        codeVerifier = randomString(64)
        val request = AuthRequest(meta?.getString(META_CLIENT_KEY) ?: "", SCOPE, redirectUri, codeVerifier, randomString(16))
        listener.onStarted()
        if (!authApi.authorize(request)) {
            listener.onFailed(AuthResponse.FAILED.toString(), "TikTok authorization is not available")
        }
    }

    /**
     * TikTok answers with an authorization code, which the game server exchanges (with the code
     * verifier) for the user's token; the code is handed on as the access token.
     */
    fun handleIntent(authApi: AuthApi, intent: Intent) {
        val response = authApi.getAuthResponseFromIntent(intent, redirectUri)
        when {
            response == null -> listener.onMessage("no TikTok authorization response in the intent")
            response.isSuccess -> listener.onSuccess(
                response.state ?: "", response.authCode ?: "", response.authCode ?: "", codeVerifier,
                response.grantedPermissions ?: ""
            )
            response.errorCode == AuthResponse.USER_CANCELED -> listener.onCancelled(response.errorMsg ?: "")
            else -> listener.onFailed(response.errorCode.toString(), response.errorMsg ?: "")
        }
    }
}
