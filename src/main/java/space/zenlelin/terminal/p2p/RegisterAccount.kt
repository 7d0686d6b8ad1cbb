/*
 * Registers a new P2P account. It posts the trimmed, lowercased email, the password and the
 * trimmed name to the register endpoint on the IO dispatcher, and reports progress through the
 * client's loading and error flows. A non-success response or any thrown exception clears the
 * loading flag, publishes the message to the error flow and returns a failure. When the server
 * reports the account as not pending and supplies a session token, the code stores the session,
 * updates the wallet flow if a wallet is present, and loads transfers.
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.merchant.MerchantSessionManager

internal suspend fun P2pApiClient.performRegister(
    context: Context, email: String, pass: String, name: String
): Result<RegisterResult> {
    return withContext(Dispatchers.IO) {
        _isLoading.value = true
        _errorFlow.value = null
        try {
            val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
            val json = JSONObject().apply {
                put("email", email.trim().lowercase())
                put("password", pass)
                put("name", name.trim())
            }
            val request = Request.Builder()
                .url("$baseUrl/api/p2p/auth/register")
                .post(json.toString().toRequestBody(JSON_MEDIA))
                .build()
            val resp = client.newCall(request).execute()
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                val err = parseError(body, "Registration failed")
                _errorFlow.value = err
                _isLoading.value = false
                return@withContext Result.failure(Exception(err))
            }
            val obj = JSONObject(body)
            // A missing pending_approval field counts as pending, so the session branch below runs
            // only when the server explicitly sends false.
            val pending = obj.optBoolean("pending_approval", true)
            val message = obj.optString("message", "Registration submitted. Pending administrator approval.")
            // Account approved right away: store the returned session and load the wallet
            if (!pending && obj.has("session_token")) {
                val token = obj.getString("session_token")
                val csrfToken = obj.optString("csrf_token", "")
                val user = obj.optJSONObject("user")
                // Falls back to the submitted email and the role "user" when the user object or
                // those fields are absent.
                MerchantSessionManager.saveSession(context, token, csrfToken, user?.optString("email", email) ?: email, user?.optString("role", "user") ?: "user")
                if (obj.has("wallet")) {
                    _walletFlow.value = P2pWallet.fromJson(obj.getJSONObject("wallet"))
                }
                loadTransfers(context, baseUrl, token)
            }
            _isLoading.value = false
            Result.success(RegisterResult(pending, message))
        } catch (e: Exception) {
            _isLoading.value = false
            _errorFlow.value = e.message
            Result.failure(e)
        }
    }
}
