/*
 * Asks the server whether the reload with the given reference has been paid. It sends the stored
 * token both as a bearer header and as a session cookie, and calls refresh once the reload is
 * reported settled.
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig

suspend fun P2pApiClient.performCheckReloadStatus(context: Context, reference: String): Result<Boolean> {
    return try {
        val token = getAuthToken(context) ?: return Result.failure(Exception("Please log in"))
        val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
        // The reference is URL-encoded before it goes into the path, so a '/' in it becomes %2F
        // and cannot split the route.
        val encodedRef = URLEncoder.encode(reference, "UTF-8")
        val request = Request.Builder()
            .url("$baseUrl/api/p2p/reload/status/$encodedRef")
            .header("Authorization", "Bearer $token")
            .header("Cookie", "kpt_session=$token")
            .get()
            .build()
        val response = client.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val json = JSONObject(bodyStr)
            // Either signal counts as settled: a true settled flag, or a status of exactly
            // completed. Missing fields count as not settled.
            val isSettled = json.optBoolean("settled", false) || json.optString("status") == "completed"
            if (isSettled) {
                refresh(context)
            }
            Result.success(isSettled)
        } else {
            Result.failure(Exception("Could not verify status"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
