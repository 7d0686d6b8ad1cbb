/*
 * Starts a top-up for an amount in sen by posting to the topup endpoint, then turns the reply into
 * a ReloadSession. The session holds the payment reference, a full pay URL, the display amounts, a
 * surcharge offset and an optional QR image. Relative URLs from the server get the configured base
 * URL prefixed, and missing fields fall back to values derived from the requested amount.
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import java.util.Locale
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig

suspend fun P2pApiClient.performCreateGatewayReload(context: Context, amountSen: Long): Result<P2pApiClient.ReloadSession> {
    return try {
        val token = getAuthToken(context) ?: return Result.failure(Exception("Please log in"))
        val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
        val jsonObj = JSONObject().apply {
            put("amount_sen", amountSen)
            put("method", "Kryz Pay Gateway (Touch 'n Go eWallet)")
        }
        val request = Request.Builder()
            .url("$baseUrl/api/p2p/topup")
            .header("Authorization", "Bearer $token")
            .header("Cookie", "kpt_session=$token")
            .post(jsonObj.toString().toRequestBody(P2pApiClient.JSON_MEDIA))
            .build()
        val response = client.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val json = JSONObject(bodyStr)
            val ref = json.optString("payment_ref", "")
            val url = json.optString("pay_url", "")
            // A relative pay_url such as /pay/abc becomes the base URL plus /pay/abc. A missing
            // pay_url leaves just the base URL.
            val fullUrl = if (url.startsWith("http")) url else "$baseUrl$url"
            // The fallback formats sen as ringgit with a dot decimal whatever the device locale,
            // so 1050 gives 10.50.
            val myr = json.optString("amount_myr", "%.2f".format(Locale.US, amountSen / 100.0))
            val baseMyr = json.optString("base_amount_myr", myr)
            val finalSen = json.optLong("amount_sen", amountSen)
            val baseSen = json.optLong("base_amount_sen", amountSen)
            // The offset is the amount added above the base and is never negative: a final 1053
            // and a base 1050 give 3.
            val offsetSen = (finalSen - baseSen).coerceAtLeast(0L)
            val qrImage = json.optString("qr_image", "").takeIf { it.isNotBlank() }
            // http and data: values pass through unchanged, any other value is treated as a path
            // on the base URL, and a blank value stays null.
            val qrImageUrl = if (qrImage != null && !qrImage.startsWith("http") && !qrImage.startsWith("data:")) "$baseUrl$qrImage" else qrImage
            Result.success(P2pApiClient.ReloadSession(ref, fullUrl, myr, baseMyr, offsetSen, qrImageUrl))
        } else {
            Result.failure(Exception(P2pApiClient.parseError(bodyStr, "Failed to create gateway reload")))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
