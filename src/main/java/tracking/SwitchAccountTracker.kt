package tracking

import udek.CallbackRegistry

/**
 * Reports to the game's switch-account trace listener that the user started switching accounts.
 */
object SwitchAccountTracker {
    fun track() {
        CallbackRegistry.getSwitchAccountEventTraceListener().onEvent("start", null)
    }
}
