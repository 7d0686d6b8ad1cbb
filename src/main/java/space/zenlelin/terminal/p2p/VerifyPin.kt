package space.zenlelin.terminal.p2p

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig

/**
 * Succeeds with false for a PIN the server rejects; fails only when the call itself fails.
 */
internal suspend fun P2pApiClient.performVerifyPin(context: Context, pin: String): Result<Boolean> {
    return withContext(Dispatchers.IO) {
        try {
            val token = getAuthToken(context) ?: return@withContext Result.failure(Exception("Please log in"))
            val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
            val json = JSONObject().apply { put("pin", pin) }
            val request = Request.Builder()
                .url("$baseUrl/api/p2p/pin/verify")
                .header("Authorization", "Bearer $token")
                .header("Cookie", "kpt_session=$token")
                .post(json.toString().toRequestBody(JSON_MEDIA))
                .build()

            val resp = client.newCall(request).execute()
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                return@withContext Result.failure(Exception(parseError(body, "Could not verify PIN")))
            }
            Result.success(JSONObject(body).optBoolean("valid", false))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
