package space.zenlelin.terminal

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.data.NotificationLog
import space.zenlelin.terminal.data.TerminalRepository
import space.zenlelin.terminal.notify.GatewayClient

/**
 * Resends a log to the Gateway and records the delivery result.
 */
suspend fun resendLog(
    log: NotificationLog,
    onDismiss: () -> Unit,
    context: Context,
    isResending: MutableState<Boolean>
) {
    GatewayClient.postEvent(
        eventKey = log.eventKey,
        amountSen = log.amountSen,
        direction = log.direction ?: "in",
        paidAtMs = log.postTime
    ).onSuccess { body ->
        TerminalRepository.updateDelivery(context, log.id, "delivered", 200, body, null)
        // Toasts are shown from the caller's coroutine, so it must run on the main thread.
        Toast.makeText(context, "Gateway delivered!", Toast.LENGTH_SHORT).show()
    }.onFailure { e ->
        TerminalRepository.updateDelivery(context, log.id, "failed", null, null, e.message)
        Toast.makeText(context, "Failed: ${e.message}", Toast.LENGTH_LONG).show()
    }
    // Reset only after the delivery result is recorded, whether the post succeeded or failed.
    isResending.value = false
    onDismiss()
}
