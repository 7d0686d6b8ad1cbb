package space.zenlelin.terminal.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray

/**
 * The terminal's notification log, kept as a JSON array in the app's files directory, and the
 * listener's connection state. [logs] is newest first.
 */
object TerminalRepository {
    private const val FILE_NAME = "notification_logs.json"

    private val _logs = MutableStateFlow<List<NotificationLog>>(emptyList())
    val logs: StateFlow<List<NotificationLog>> = _logs.asStateFlow()

    private val _isListenerConnected = MutableStateFlow(false)
    val isListenerConnected: StateFlow<Boolean> = _isListenerConnected.asStateFlow()

    private var loaded = false

    fun setListenerConnected(connected: Boolean) {
        _isListenerConnected.value = connected
    }

    /** When the gateway last accepted a log, or null if it never has. */
    val lastDeliveryMs: Long?
        get() = _logs.value.mapNotNull { it.deliveredAt }.maxOrNull()

    private fun file(context: Context) = File(context.applicationContext.filesDir, FILE_NAME)

    /** Reloads the logs from storage. */
    @Synchronized
    fun refresh(context: Context) {
        val f = file(context)
        val list = if (f.exists()) {
            val arr = JSONArray(f.readText())
            (0 until arr.length()).map { NotificationLog.fromJson(arr.getJSONObject(it)) }
        } else emptyList()
        _logs.value = list.sortedByDescending { it.timestamp }
        loaded = true
    }

    fun getLogs(context: Context): List<NotificationLog> {
        if (!loaded) refresh(context)
        return _logs.value
    }

    fun getLog(context: Context, id: Long): NotificationLog? = getLogs(context).firstOrNull { it.id == id }

    /** Saves a new log; its id is assigned here. */
    @Synchronized
    fun insert(context: Context, log: NotificationLog): NotificationLog {
        val current = getLogs(context)
        val saved = log.copy(id = (current.maxOfOrNull { it.id } ?: 0L) + 1)
        save(context, listOf(saved) + current)
        return saved
    }

    @Synchronized
    fun updateDelivery(context: Context, id: Long, status: String, httpCode: Int?, body: String?, error: String?) {
        val now = System.currentTimeMillis()
        save(context, getLogs(context).map {
            if (it.id != id) it else it.copy(
                deliveryStatus = status,
                httpCode = httpCode,
                responseBody = body,
                error = error,
                deliveredAt = if (status == "delivered") now else it.deliveredAt,
            )
        })
    }

    @Synchronized
    fun clearAll(context: Context) {
        save(context, emptyList())
    }

    private fun save(context: Context, list: List<NotificationLog>) {
        val arr = JSONArray()
        list.forEach { arr.put(it.toJson()) }
        file(context).writeText(arr.toString())
        _logs.value = list
        loaded = true
    }
}
