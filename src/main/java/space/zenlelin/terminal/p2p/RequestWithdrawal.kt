/*
 * Submits a withdrawal for the logged-in user, sending the amount in sen, destination details and
 * an optional PIN to the withdraw endpoint on the IO dispatcher. Without a stored auth token it
 * fails at once with "Please log in" and makes no request. On success it builds a receipt from the
 * response, filling absent fields with defaults, then refreshes client state before returning. Any
 * exception becomes a failure, and the loading and error flows are left untouched.
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.p2p.P2pApiClient.WithdrawalReceipt

internal suspend fun P2pApiClient.performRequestWithdrawal(
    context: Context,
    amountSen: Long,
    destinationType: String,
    destinationRef: String,
    destinationLabel: String,
    note: String?,
    pin: String?,
    saveProfile: Boolean,
    bankName: String?,
    accountHolderName: String?
): Result<WithdrawalReceipt> {
    return withContext(Dispatchers.IO) {
        try {
            val token = getAuthToken(context) ?: return@withContext Result.failure(Exception("Please log in"))
            val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
            val json = JSONObject().apply {
                put("amount_sen", amountSen)
                put("destination_type", destinationType)
                put("destination_ref", destinationRef)
                put("destination_label", destinationLabel)
                // A null note is sent as an empty string, and a null pin makes org.json drop the
                // pin key. Blank or null bank and holder names are left out entirely.
                put("note", note ?: "")
                put("pin", pin)
                put("save_profile", saveProfile)
                if (!bankName.isNullOrBlank()) put("bank_name", bankName)
                if (!accountHolderName.isNullOrBlank()) put("account_holder_name", accountHolderName)
            }
            val request = Request.Builder()
                .url("$baseUrl/api/p2p/withdraw")
                .header("Authorization", "Bearer $token")
                .header("Cookie", "kpt_session=$token")
                .post(json.toString().toRequestBody(JSON_MEDIA))
                .build()

            val resp = client.newCall(request).execute()
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                return@withContext Result.failure(Exception(parseError(body, "Withdrawal request failed")))
            }

            val obj = JSONObject(body)
            val receipt = WithdrawalReceipt(
                reference = obj.optString("reference", ""),
                withdrawalId = obj.optString("withdrawal_id", ""),
                amountSen = obj.optLong("amount_sen", amountSen),
                amountMyr = obj.optString("amount_myr", String.format(Locale.US, "%.2f", amountSen / 100.0)),
                status = obj.optString("status", "pending_review"),
                newBalanceSen = obj.optLong("new_balance_sen", 0L),
                newBalanceMyr = obj.optString("new_balance_myr", "0.00"),
                message = obj.optString("message", "Withdrawal submitted")
            )

            refresh(context)
            Result.success(receipt)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
