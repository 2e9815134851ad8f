package app.usercenter

/**
 * Host of InviteCodeFragment.
 */
interface InviteCodeListener {
    fun submitInviteCode(code: String)
    fun closePage()
}
