/*
 * Local format checks for the email, password and verification-code fields; each returns true or
 * false and none trims its input.
 */
package util

object InputValidator {

    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val CODE = Regex("^[0-9]{6}$")

    fun isValidEmail(email: String): Boolean = EMAIL.matches(email)

    /** 6 to 20 characters. */
    fun isValidPassword(password: String): Boolean = password.length in 6..20

    /** The emailed verification code: 6 digits. */
    fun isValidCode(code: String): Boolean = CODE.matches(code)
}
