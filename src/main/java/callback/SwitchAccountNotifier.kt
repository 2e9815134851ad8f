package callback

import udek.CallbackRegistry

/**
 * Reports how an account switch on the login screen ended to the game's switch-account trace
 * listener.
 */
object SwitchAccountNotifier {
    fun onSuccess() {
        CallbackRegistry.getSwitchAccountEventTraceListener().onEvent("success", null)
    }

    fun onFailed(message: String) {
        CallbackRegistry.getSwitchAccountEventTraceListener().onEvent("failed", message)
    }

    fun onCancel() {
        CallbackRegistry.getSwitchAccountEventTraceListener().onEvent("cancel", null)
    }
}
