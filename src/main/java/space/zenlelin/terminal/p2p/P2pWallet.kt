package space.zenlelin.terminal.p2p

import java.util.Locale
import org.json.JSONObject

/**
 * The signed-in wallet as the server sends it; balanceMyr is the server's display string.
 */
data class P2pWallet(
    val id: String,
    val name: String,
    val email: String,
    val tag: String,
    val duitNowId: String,
    val balanceSen: Long,
    val balanceMyr: String,
    val hasPin: Boolean,
) {
    companion object {
        /** Sen as a plain ringgit amount without the currency, e.g. 1234 -> "12.34". */
        fun formatSenRaw(sen: Long): String = String.format(Locale.US, "%.2f", sen / 100.0)

        fun fromJson(json: JSONObject): P2pWallet {
            val balanceSen = json.optLong("balance_sen", 0L)
            return P2pWallet(
                id = json.optString("id", ""),
                name = json.optString("name", ""),
                email = json.optString("email", ""),
                tag = json.optString("tag", ""),
                duitNowId = json.optString("duitnow_id", ""),
                balanceSen = balanceSen,
                balanceMyr = json.optString("balance_myr", formatSenRaw(balanceSen)),
                hasPin = json.optBoolean("has_pin", false),
            )
        }
    }
}
