package space.zenlelin.terminal

import android.content.Context
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.notify.GatewayClient
import space.zenlelin.terminal.service.TerminalKeepAliveService
import space.zenlelin.terminal.service.TerminalNotificationManager

/**
 * Probes the gateway endpoint to test reachability.
 */
suspend fun probeGateway(
    context: Context,
    isListening: Boolean,
    isProbing: MutableState<Boolean>,
    probeResult: MutableState<Pair<Boolean, String>?>
) {
    GatewayClient.probe().onSuccess { body ->
        isProbing.value = false
        probeResult.value = Pair(true, body)
    }.onFailure { e ->
        isProbing.value = false
        // Falls back to a fixed message when the exception has no message.
        probeResult.value = Pair(false, e.message ?: "Could not reach gateway")
    }
    // Runs after either outcome, so the keep-alive service and ongoing notification refresh even
    // when the probe fails.
    TerminalKeepAliveService.refresh(context)
    TerminalNotificationManager.showOrUpdateOngoingNotification(context, isListening)
}
