package space.zenlelin.terminal.p2p

/**
 * pendingApproval is true while an administrator has still to approve the account; message is the
 * server's text for the user.
 */
data class RegisterResult(
    val pendingApproval: Boolean,
    val message: String,
)
