package space.zenlelin.terminal.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import java.util.Locale
import space.zenlelin.terminal.data.TerminalRepository
import space.zenlelin.terminal.p2p.TransferSuccessReceipt
import space.zenlelin.terminal.ui.theme.TerminalTheme

/**
 * Formats sen as ringgit with two decimals, e.g. 12345 gives "123.45". Locale.US keeps a dot as
 * the separator on every device.
 */
private fun myr(sen: Long): String = String.format(Locale.US, "%.2f", sen / 100.0)

/**
 * Shows [KryzPayDashboardScreen] with the terminal's own state: the listener binding, the last
 * gateway delivery as heartbeat, and the incoming payments it has logged.
 */
@Composable
fun KryzPayDashboardRoute(
    onBack: () -> Unit,
    onNavigateToSend: () -> Unit,
    onNavigateToReceive: () -> Unit,
    onReceipt: (TransferSuccessReceipt) -> Unit,
) {
    val context = LocalContext.current
    val isBound by TerminalRepository.isListenerConnected.collectAsState()
    val logs by TerminalRepository.logs.collectAsState()
    // Keyed on Unit, so the refresh runs once when the route enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { TerminalRepository.refresh(context) }
    BackHandler(onBack = onBack)

    // Only incoming logs count as payments. The totals, pools and transaction rows below are all
    // built from this list.
    val payments = logs.filter { it.direction == "in" }
    // The net figure sums delivered payments only, and the fee line takes the rest. For example,
    // 1500 sen logged with 1000 delivered gives 500.
    val deliveredSen = payments.filter { it.deliveryStatus == "delivered" }.sumOf { it.amountSen }
    val totalSen = payments.sumOf { it.amountSen }
    // The vault draws on its own dark background, so its themed figures take the dark palette.
    TerminalTheme(darkTheme = true) { KryzPayDashboardScreen(
        isBound = isBound,
        lastHeartbeatMs = TerminalRepository.lastDeliveryMs ?: 0L,
        summary = ClearedBalanceSummary(
            netBaseSen = deliveredSen,
            grossCollectedSen = totalSen,
            platformOffsetFeesSen = totalSen - deliveredSen,
        ),
        // Each base price's pool holds the payments logged within a slot's 10-minute TTL.
        pools = payments.filter { System.currentTimeMillis() - it.timestamp < 600_000L }
            .groupBy { it.amountSen - it.amountSen % 100 }
            .map { (baseSen, inPool) -> OffsetSlotPool("RM ${myr(baseSen)}", baseSen, inPool.size) },
        transactions = payments.map { log ->
            // The sen beyond the whole ringgit are the payment's offset from its base price.
            val offsetSen = (log.amountSen % 100).toInt()
            // Status is uppercased with Locale.ROOT, so the result does not change with the device
            // language.
            LiveMerchantTransaction(
                id = log.id.toString(),
                reference = log.reference ?: log.eventKey,
                payerName = log.payer ?: log.title.ifBlank { "Touch 'n Go eWallet" },
                grossAmountMyr = myr(log.amountSen),
                netBaseAmountMyr = myr(log.amountSen - offsetSen),
                offsetSen = offsetSen,
                rail = "TNG",
                timestamp = log.postTime,
                status = log.deliveryStatus.uppercase(Locale.ROOT),
            )
        },
        onPrimaryClick = onNavigateToSend,
        onSecondaryClick = onNavigateToReceive,
        onReceipt = onReceipt,
    ) }
}
