package app.usercenter

/**
 * Host of the forgot-password screens (SendCodeFragment, ResetPasswordFragment).
 */
interface ResetPasswordListener {
    fun sendCode(email: String, type: Int)
    fun onBack()
    fun submitNewPassword(account: String, code: String, password: String)
    fun requestCode(account: String, type: Int)
    fun backToLogin()
}
