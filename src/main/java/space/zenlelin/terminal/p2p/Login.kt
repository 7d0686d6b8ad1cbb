/*
 * Logs in with email and password, saves the returned session through MerchantSessionManager,
 * publishes the wallet to the wallet flow and loads transfers. While it runs, the loading flag is
 * true and the error flow is cleared. Each exit path resets loading, and failures put their
 * message into the error flow.
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.merchant.MerchantSessionManager

suspend fun P2pApiClient.performLogin(context: Context, email: String, pass: String): Result<P2pWallet> {
    _isLoading.value = true
    _errorFlow.value = null
    try {
        val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
        val jsonObj = JSONObject().apply {
            // Trimming and lowercasing let differing case or stray spaces reach the same account.
            put("email", email.trim().lowercase())
            put("password", pass)
        }
        val request = Request.Builder()
            .url("$baseUrl/api/p2p/auth/login")
            .post(jsonObj.toString().toRequestBody(P2pApiClient.JSON_MEDIA))
            .build()
        val response = client.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val responseObj = JSONObject(bodyStr)
            // getString and getJSONObject throw if session_token, user or wallet is absent, which
            // lands in the catch as a failure.
            val token = responseObj.getString("session_token")
            val csrfToken = responseObj.optString("csrf_token", "")
            val userObj = responseObj.getJSONObject("user")
            val role = userObj.optString("role", "user")
            val userEmail = userObj.optString("email", email)
            
            // The session is saved before the wallet is parsed. A reply lacking a wallet therefore
            // still leaves the session stored while the call returns failure.
            MerchantSessionManager.saveSession(context, token, csrfToken, userEmail, role)

            val wallet = P2pWallet.fromJson(responseObj.getJSONObject("wallet"))
            _walletFlow.value = wallet
            loadTransfers(context, baseUrl, token)
            _isLoading.value = false
            return Result.success(wallet)
        } else {
            val err = P2pApiClient.parseError(bodyStr, "Invalid email or password")
            _errorFlow.value = err
            _isLoading.value = false
            return Result.failure(Exception(err))
        }
    } catch (e: Exception) {
        _isLoading.value = false
        _errorFlow.value = e.message
        return Result.failure(e)
    }
}
