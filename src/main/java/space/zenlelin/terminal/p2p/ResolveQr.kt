/*
 * Looks up the recipient behind scanned QR content by posting the trimmed text to the resolve
 * endpoint on the IO dispatcher, with no auth token. A non-success response fails with parsed
 * error text, which falls back to "Recipient not found".
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig

internal suspend fun P2pApiClient.performResolveQr(context: Context, qrContent: String): Result<RecipientInfo> {
    return withContext(Dispatchers.IO) {
        try {
            val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
            val json = JSONObject().apply { put("qr_content", qrContent.trim()) }
            val request = Request.Builder()
                .url("$baseUrl/api/p2p/qr/resolve")
                .post(json.toString().toRequestBody(JSON_MEDIA))
                .build()
            val resp = client.newCall(request).execute()
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                return@withContext Result.failure(Exception(parseError(body, "Recipient not found")))
            }
            // A response without a recipient object makes getJSONObject throw, and the catch
            // returns that as a failure rather than a partial result.
            val recipient = RecipientInfo.fromJson(JSONObject(body).getJSONObject("recipient"))
            Result.success(recipient)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
