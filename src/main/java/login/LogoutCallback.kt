package login

/**
 * Told when a provider's sign-out has finished.
 */
abstract class LogoutCallback {
    abstract fun onLogout()
}
