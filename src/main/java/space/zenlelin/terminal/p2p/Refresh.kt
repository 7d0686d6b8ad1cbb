/*
 * Reloads the wallet for the stored session from the wallet endpoint, publishes it to the wallet
 * flow and loads transfers with the same base URL and token. Loading and error flows are handled
 * as in login, except that a missing token fails before any request is sent.
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import okhttp3.Request
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig

suspend fun P2pApiClient.performRefresh(context: Context): Result<P2pWallet> {
    _isLoading.value = true
    _errorFlow.value = null
    try {
        val token = getAuthToken(context) 
        // This early return must clear the loading flag itself, because it exits before the shared
        // success and error handling.
        if (token == null) {
            _isLoading.value = false
            return Result.failure(Exception("Not logged in"))
        }

        val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
        val request = Request.Builder()
            .url("$baseUrl/api/p2p/wallet")
            .header("Authorization", "Bearer $token")
            .header("Cookie", "kpt_session=$token")
            .get()
            .build()

        val response = client.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val json = JSONObject(bodyStr)
            val wallet = P2pWallet.fromJson(json.getJSONObject("wallet"))
            _walletFlow.value = wallet
            loadTransfers(context, baseUrl, token)
            _isLoading.value = false
            return Result.success(wallet)
        } else {
            // The HTTP status goes into the fallback message passed to parseError, for example
            // Failed to load wallet (401).
            val err = P2pApiClient.parseError(bodyStr, "Failed to load wallet (${response.code})")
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
