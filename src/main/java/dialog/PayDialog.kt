package dialog

/**
 * The pay screen's cancel: a screen that lets the user give up a payment implements UserCancelBack.
 */
class PayDialog {
    interface UserCancelBack {
        fun onUserCancel()
    }
}
