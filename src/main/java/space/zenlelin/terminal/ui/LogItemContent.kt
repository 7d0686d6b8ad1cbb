/*
 * Renders one notification log entry by index as a TransactionRow, deriving the title, subtitle,
 * amount and status text from the log and passing a remembered click action and a direction badge.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import space.zenlelin.terminal.data.NotificationLog
import space.zenlelin.terminal.ui.components.TransactionRow
import space.zenlelin.terminal.ui.theme.FintechColors
import space.zenlelin.terminal.ui.theme.FintechSpacing

/** Row content for one entry of the notification log list, looked up by index. */
internal class LogItemContent(
    private val items: List<NotificationLog>,
    private val onSelectLogForDetail: (NotificationLog?) -> Unit,
    private val colors: FintechColors,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val log = items[index]
        // Kept across recompositions so the formatter is not rebuilt on every pass.
        val dateFormat = remember {
            SimpleDateFormat(
                "dd MMM, HH:mm", Locale.getDefault()
            )
        }
        // Reformatted only when the timestamp changes; the pattern gives day, short month and
        // 24-hour time.
        val date = remember(log.timestamp) {
            dateFormat.format(Date(log.timestamp))
        }
        // Both conditions must hold, so an inbound entry with no amount is drawn as outgoing.
        val isIncoming = log.direction == "in" && log.amountSen != null
        // The payer takes precedence, then the title, then a fixed label when the title is blank.
        val title = log.payer ?: log.title.ifBlank { "Touch 'n Go eWallet" }
        val subtitle =
            (if (log.reference != null) "${log.reference} · " else "") + date
        val amount = log.amountFormatted ?: "0.00"
        // Delivered and failed match case-insensitively; any other status shows SUCCESS on
        // incoming rows and the raw value otherwise.
        val statusLabel = if (log.deliveryStatus.equals(
                "delivered", ignoreCase = true
            )
        ) "DELIVERED" else if (log.deliveryStatus.equals(
                "failed", ignoreCase = true
            )
        ) "FAILED" else if (isIncoming) "SUCCESS" else log.deliveryStatus
        // Rebuilt only when the callback or the log changes.
        val onClick = remember(onSelectLogForDetail, log) {
            LogClickAction(onSelectLogForDetail, log)
        }
        TransactionRow(
            payerName = title,
            reference = subtitle,
            amount = amount,
            status = statusLabel,
            isIncoming = isIncoming,
            onClick = onClick,
            modifier = Modifier.padding(horizontal = FintechSpacing.md, vertical = 4.dp),
            leadingContent = { LogDirectionBadge(isIncoming, colors) },
        )
    }
}
