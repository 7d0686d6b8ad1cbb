package space.zenlelin.terminal.p2p

import org.json.JSONObject

/**
 * One ledger entry of the wallet; createdAt is epoch milliseconds.
 */
data class P2pTransferItem(
    val id: String,
    val reference: String,
    val isIncoming: Boolean,
    val counterparty: String,
    val counterpartyTag: String,
    val amountSen: Long,
    val amountMyr: String,
    val note: String?,
    val createdAt: Long,
    val status: String,
) {
    /** Signed display amount, e.g. "+RM 5.00" or "-RM 5.00". */
    val formattedAmount: String
        get() = (if (isIncoming) "+" else "-") + "RM " + amountMyr

    companion object {
        fun fromJson(json: JSONObject): P2pTransferItem {
            val amountSen = json.optLong("amount_sen", 0L)
            return P2pTransferItem(
                id = json.optString("id", ""),
                reference = json.optString("reference", ""),
                isIncoming = json.optString("direction", "out") == "in",
                counterparty = json.optString("counterparty_name", ""),
                counterpartyTag = json.optString("counterparty_tag", ""),
                amountSen = amountSen,
                amountMyr = json.optString("amount_myr", P2pWallet.formatSenRaw(amountSen)),
                note = json.optString("note", "").takeIf { it.isNotBlank() },
                createdAt = json.optLong("created_at", 0L),
                status = json.optString("status", "completed"),
            )
        }
    }
}
