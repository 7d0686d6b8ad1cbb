package space.zenlelin.terminal.merchant

/**
 * sessionToken is the kpt_session cookie value; csrfToken goes with it on every merchant POST.
 */
data class LoginResult(
    val email: String,
    val role: String,
    val redirect: String,
    val username: String,
    val sessionToken: String,
    val csrfToken: String
)
