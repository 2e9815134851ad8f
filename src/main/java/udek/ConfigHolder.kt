package udek

/**
 * The SDK's display switches, filled from the init answer's "flags" object. All are off until
 * init has loaded them.
 */
object ConfigHolder {
    @JvmField
    val config = Flags()

    class Flags {
        var userCenterMenuEnabled = false
        var loginFragmentEnabled = false
        var accountCenterEnabled = false
        var mailVerifyOverride = false
        var isSandbox = false
        var showLogo = false
        var hideLogout = false
        var switchAccount = false
        var showUid = false
        var dmaEnabled = false
        var comoEnabled = false
        var hideTrash = false
        var bindChangeable = false
    }
}
