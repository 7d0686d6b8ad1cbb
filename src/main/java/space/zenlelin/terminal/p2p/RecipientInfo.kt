package space.zenlelin.terminal.p2p

import org.json.JSONObject

/**
 * A wallet found from a scanned QR or a typed id, tag, email or DuitNow id.
 */
data class RecipientInfo(
    val id: String,
    val name: String,
    val tag: String,
    val duitNowId: String,
) {
    companion object {
        fun fromJson(json: JSONObject): RecipientInfo = RecipientInfo(
            id = json.optString("id", ""),
            name = json.optString("name", ""),
            tag = json.optString("tag", ""),
            duitNowId = json.optString("duitnow_id", ""),
        )
    }
}
