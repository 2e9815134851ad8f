package oauth

/**
 * What a LoginFlow reports about one TikTok authorization.
 */
interface LoginListener {
    fun onStarted()

    fun onMessage(msg: String)

    fun onFailed(errCode: String, msg: String)

    fun onSuccess(state: String, code: String, accessToken: String, codeVerifier: String, scopes: String)

    fun onCancelled()

    fun onCancelled(errMsg: String)
}
