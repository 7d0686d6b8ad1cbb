package space.zenlelin.terminal.p2p

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import space.zenlelin.terminal.TerminalConfig

internal suspend fun P2pApiClient.performTransfer(
    context: Context,
    amountSen: Long,
    recipientIdentifier: String,
    note: String,
    pin: String?
): Result<TransferSuccessReceipt> {
    return withContext(Dispatchers.IO) {
        try {
            val token = getAuthToken(context) ?: return@withContext Result.failure(Exception("Please log in"))
            val baseUrl = TerminalConfig.baseUrl(context).trimEnd('/')
            val json = JSONObject().apply {
                put("recipient", recipientIdentifier.trim())
                put("amount_sen", amountSen)
                put("note", note)
                put("pin", pin)
            }
            val request = Request.Builder()
                .url("$baseUrl/api/p2p/transfer")
                .header("Authorization", "Bearer $token")
                .header("Cookie", "kpt_session=$token")
                .post(json.toString().toRequestBody(JSON_MEDIA))
                .build()

            val resp = client.newCall(request).execute()
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                return@withContext Result.failure(Exception(parseError(body, "Transfer failed")))
            }

            val obj = JSONObject(body)
            val recipient = obj.optJSONObject("recipient")?.let { RecipientInfo.fromJson(it) }
            val receipt = TransferSuccessReceipt(
                reference = obj.optString("reference", ""),
                recipientName = recipient?.name ?: recipientIdentifier,
                recipientTag = recipient?.tag ?: "",
                amountMyr = obj.optString("amount_myr", P2pWallet.formatSenRaw(amountSen)),
                note = obj.optString("note", note).takeIf { it.isNotBlank() },
                timestamp = obj.optLong("created_at", System.currentTimeMillis()),
                newBalanceMyr = obj.optString("new_balance_myr", ""),
            )

            refresh(context)
            Result.success(receipt)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
