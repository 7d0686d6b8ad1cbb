package space.zenlelin.terminal.data

import java.util.Locale
import org.json.JSONObject

/**
 * One captured payment notification and the state of its delivery to the gateway.
 * postTime is when the notification was posted; timestamp is when the terminal logged it.
 */
data class NotificationLog(
    val id: Long,
    val eventKey: String,
    val packageName: String,
    val title: String,
    val text: String,
    val amountSen: Long,
    /** "in" or "out", from [space.zenlelin.terminal.notify.TngParser]. */
    val direction: String?,
    val payer: String?,
    val reference: String?,
    val postTime: Long,
    val timestamp: Long,
    /** "pending", "delivered" or "failed". */
    val deliveryStatus: String = "pending",
    val httpCode: Int? = null,
    val responseBody: String? = null,
    val error: String? = null,
    val deliveredAt: Long? = null,
) {
    /** The amount without a sign, e.g. "RM 5.00". */
    val amountFormatted: String?
        get() = "RM " + String.format(Locale.US, "%.2f", amountSen / 100.0)

    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("event_key", eventKey)
        .put("package_name", packageName)
        .put("title", title)
        .put("text", text)
        .put("amount_sen", amountSen)
        .put("direction", direction ?: JSONObject.NULL)
        .put("payer", payer ?: JSONObject.NULL)
        .put("reference", reference ?: JSONObject.NULL)
        .put("post_time", postTime)
        .put("timestamp", timestamp)
        .put("delivery_status", deliveryStatus)
        .put("http_code", httpCode ?: JSONObject.NULL)
        .put("response_body", responseBody ?: JSONObject.NULL)
        .put("error", error ?: JSONObject.NULL)
        .put("delivered_at", deliveredAt ?: JSONObject.NULL)

    companion object {
        private fun JSONObject.optStringOrNull(key: String): String? =
            if (isNull(key)) null else optString(key)

        fun fromJson(o: JSONObject): NotificationLog = NotificationLog(
            id = o.getLong("id"),
            eventKey = o.optString("event_key"),
            packageName = o.optString("package_name"),
            title = o.optString("title"),
            text = o.optString("text"),
            amountSen = o.optLong("amount_sen"),
            direction = o.optStringOrNull("direction"),
            payer = o.optStringOrNull("payer"),
            reference = o.optStringOrNull("reference"),
            postTime = o.optLong("post_time"),
            timestamp = o.optLong("timestamp"),
            deliveryStatus = o.optString("delivery_status", "pending"),
            httpCode = if (o.isNull("http_code")) null else o.optInt("http_code"),
            responseBody = o.optStringOrNull("response_body"),
            error = o.optStringOrNull("error"),
            deliveredAt = if (o.isNull("delivered_at")) null else o.optLong("delivered_at"),
        )
    }
}
