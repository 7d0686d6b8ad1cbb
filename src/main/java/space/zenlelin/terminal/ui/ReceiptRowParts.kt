package space.zenlelin.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.R
import space.zenlelin.terminal.p2p.P2pTransferItem
import space.zenlelin.terminal.ui.theme.FintechColors

/** Opens the receipt of one P2P list entry. */
internal class ReceiptClickAction(
    private val onSelectReceipt: (P2pTransferItem) -> Unit,
    private val item: P2pTransferItem,
) : () -> Unit {
    /**
     * The item is fixed when the action is built, so a later change to the list does not change
     * which receipt this action opens.
     */
    override fun invoke() {
        onSelectReceipt(item)
    }
}

/** Leading direction bubble of a P2P receipt row. */
@Composable
internal fun ReceiptDirectionBadge(item: P2pTransferItem, colors: FintechColors) {
    // Background, icon, description and tint all switch on isIncoming alone. Adding another
    // direction would need all four branches changed together.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(if (item.isIncoming) colors.successBg else colors.primarySoft),
        contentAlignment = Alignment.Center,
    ) {
        // An 18dp icon inside the 40dp circle leaves 11dp on each side.
        Icon(
            painter = painterResource(if (item.isIncoming) R.drawable.ic_arrow_down_left else R.drawable.ic_arrow_up_right),
            contentDescription = if (item.isIncoming) "Received" else "Sent",
            modifier = Modifier.size(18.dp),
            tint = if (item.isIncoming) colors.successText else colors.info,
        )
    }
}
