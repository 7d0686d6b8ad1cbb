/*
 * Fetches the logged-in user's saved withdrawal details and maps them into a WithdrawalProfile,
 * with each absent field becoming an empty string.
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import okhttp3.Request
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig

suspend fun P2pApiClient.performGetWithdrawalProfile(context: Context): Result<P2pApiClient.WithdrawalProfile> {
    return try {
        // Without a stored token no request is sent.
        val token = getAuthToken(context) ?: return Result.failure(Exception("Please log in"))
        val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
        val request = Request.Builder()
            .url("$baseUrl/api/p2p/withdraw/profile")
            .header("Authorization", "Bearer $token")
            .header("Cookie", "kpt_session=$token")
            .get()
            .build()
        val response = client.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        if (response.isSuccessful) {
            val json = JSONObject(bodyStr)
            val profile = P2pApiClient.WithdrawalProfile(
                legalName = json.optString("legal_name", ""),
                bankName = json.optString("bank_name", ""),
                bankAccount = json.optString("bank_account", ""),
                contactPhone = json.optString("contact_phone", ""),
                payoutQrType = json.optString("payout_qr_type", "")
            )
            Result.success(profile)
        } else {
            // A non-success HTTP status is not reported as an error; the caller gets success with
            // a default profile. Only a missing token or a thrown exception produces a failure.
            Result.success(P2pApiClient.WithdrawalProfile()) // Fail safe
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
