package app.usercenter

/**
 * Set on BindEmailFragment by the screen that hosts it.
 */
interface BindEmailCallback {
    fun onClose()
    fun bindEmail(email: String, code: String, password: String)
    fun sendCode(email: String, type: Int)
}
