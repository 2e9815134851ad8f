/*
 * Declares the code request and the final submission of registration; activateCode may be null.
 */
package app.usercenter

/**
 * Host of RegisterFragment.
 */
interface RegisterListener {
    fun requestEmailCode(email: String, type: Int)
    fun submitRegister(email: String, password: String, activateCode: String?, referralCode: String)
}
