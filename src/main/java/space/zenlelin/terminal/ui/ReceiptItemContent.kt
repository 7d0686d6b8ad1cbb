/*
 * Renders one P2P receipt by index as a TransactionRow, building a subtitle from reference and
 * date and an RM-prefixed amount, with a remembered click action and a direction badge.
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
import space.zenlelin.terminal.p2p.P2pTransferItem
import space.zenlelin.terminal.ui.components.TransactionRow
import space.zenlelin.terminal.ui.theme.FintechColors
import space.zenlelin.terminal.ui.theme.FintechSpacing

/** Row content for one entry of the P2P receipts list, looked up by index. */
internal class ReceiptItemContent(
    private val items: List<P2pTransferItem>,
    private val onSelectReceipt: (P2pTransferItem) -> Unit,
    private val colors: FintechColors,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // The hh and a fields give 12-hour time with an AM/PM marker; remembered so it is built
        // once per slot.
        val dateFormat = remember {
            SimpleDateFormat(
                "dd MMM, hh:mm a", Locale.getDefault()
            )
        }
        // Reformatted only when the creation time changes.
        val date = remember(item.createdAt) {
            dateFormat.format(Date(item.createdAt))
        }
        val subtitle =
            "${item.reference} · $date"
        // The amount is shown with an RM prefix and no further formatting here, e.g. "RM 12.50".
        val amount = "RM ${item.amountMyr}"
        // Keyed on the callback and the item, so the action is recreated only when either changes.
        val onClick = remember(onSelectReceipt, item) {
            ReceiptClickAction(onSelectReceipt, item)
        }
        // The status label is always COMPLETED; only the direction varies per item.
        TransactionRow(
            payerName = item.counterparty,
            reference = subtitle,
            amount = amount,
            status = "COMPLETED",
            isIncoming = item.isIncoming,
            onClick = onClick,
            modifier = Modifier.padding(horizontal = FintechSpacing.md, vertical = 4.dp),
            leadingContent = { ReceiptDirectionBadge(item, colors) },
        )
    }
}
