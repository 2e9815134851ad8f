/*
 * Declares the actions a login screen can ask for: moving between the login, register and reset
 * screens, sending email codes, logging in by password or code, registering, and leaving or
 * closing.
 */
package app.usercenter

/**
 * What a login screen asks of its host (SwitchAccountActivity), through BaseLoginFragment.attach.
 */
interface LoginCallback {
    fun showRegister()
    fun login(email: String, password: String)
    fun onForgotPassword()
    fun onGuest()
    fun onSkipped()
    fun onCancelled()
    fun showResetOneFragment()
    fun popFragment()
    fun exitActivity()
    fun showLoginFragment(role: Int)
    fun sendEmailCode(email: String, type: Int)
    fun loginWithPassword(account: String, password: String)
    fun loginWithCode(account: String, code: String, tag: String, pwd: String, pwdConfig: String)
    fun submitRegistration(account: String, code: String, password: String)
    fun resendCode()
}
