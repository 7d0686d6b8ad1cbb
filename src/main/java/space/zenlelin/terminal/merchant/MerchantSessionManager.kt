/*
 * Keeps the merchant login session in a private SharedPreferences file and mirrors it in a
 * StateFlow for observers. init rebuilds the state from stored values at startup, saveSession
 * writes all four values and publishes LoggedIn, and clearSession wipes the file and publishes
 * LoggedOut. The getters read preferences directly instead of the flow, so they return stored
 * values even before init has run.
 */
package space.zenlelin.terminal.merchant

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MerchantSessionManager {

    private const val PREFS = "kryz_merchant_session"
    private const val KEY_SESSION_TOKEN = "kpt_session_token"
    private const val KEY_CSRF_TOKEN = "csrf_token"
    private const val KEY_EMAIL = "user_email"
    private const val KEY_ROLE = "user_role"

    sealed class AuthState {
        object LoggedOut : AuthState()
        data class LoggedIn(
            val email: String,
            val role: String,
            val sessionToken: String,
            val csrfToken: String
        ) : AuthState()
    }

    /**
     * Starts as LoggedOut until init or saveSession runs, so collectors first see a logged-out
     * state.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.LoggedOut)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Initialises the session state from the data saved in SharedPreferences.
     */
    fun init(context: Context) {
        try {
            val prefs = prefs(context)
            val token = prefs.getString(KEY_SESSION_TOKEN, null)
            val csrf = prefs.getString(KEY_CSRF_TOKEN, null)
            val email = prefs.getString(KEY_EMAIL, null)
            // A missing role falls back to "user".
            val role = prefs.getString(KEY_ROLE, "user") ?: "user"

            // Both token and email must be non-blank to restore a session; a missing CSRF token
            // does not block it.
            if (!token.isNullOrBlank() && !email.isNullOrBlank()) {
                _authState.value = AuthState.LoggedIn(
                    email = email,
                    role = role,
                    sessionToken = token,
                    csrfToken = csrf ?: ""
                )
            } else {
                _authState.value = AuthState.LoggedOut
            }
        } catch (_: Throwable) {
            _authState.value = AuthState.LoggedOut
        }
    }

    fun saveSession(
        context: Context,
        token: String,
        csrf: String,
        email: String,
        role: String
    ) {
        // apply() writes asynchronously, so the flow below is updated before the write is certain
        // to reach disk.
        prefs(context).edit()
            .putString(KEY_SESSION_TOKEN, token)
            .putString(KEY_CSRF_TOKEN, csrf)
            .putString(KEY_EMAIL, email)
            .putString(KEY_ROLE, role)
            .apply()

        _authState.value = AuthState.LoggedIn(
            email = email,
            role = role,
            sessionToken = token,
            csrfToken = csrf
        )
    }

    fun clearSession(context: Context) {
        // clear() removes every key in this preferences file, not only the four session keys.
        prefs(context).edit().clear().apply()
        _authState.value = AuthState.LoggedOut
    }

    fun getSessionToken(context: Context): String? =
        prefs(context).getString(KEY_SESSION_TOKEN, null)

    fun getCsrfToken(context: Context): String? =
        prefs(context).getString(KEY_CSRF_TOKEN, null)

    fun getEmail(context: Context): String? =
        prefs(context).getString(KEY_EMAIL, null)

    fun getRole(context: Context): String? =
        prefs(context).getString(KEY_ROLE, null)

    /**
     * Checks only the stored token, not the email, so it can return true while init would publish
     * LoggedOut.
     */
    fun isLoggedIn(context: Context): Boolean =
        !getSessionToken(context).isNullOrBlank()
}
