/*
 * Renders a merchant dashboard as a Compose screen: a fixed top bar with an engine-status chip and
 * a refresh button, then a lazy list holding a balance card, a slot-pool heatmap card, a feed
 * header and one row per transaction. All figures come in as parameters with demo defaults, and
 * the buttons and rows report back only through the callbacks passed in. Engine status is worked
 * out on each recomposition by resolveEngineHeartbeat from a clock that ticks every second. Pool
 * bar colours come from calculatePoolCongestionColor. Money given in sen is turned into
 * two-decimal strings and split into a base part and a two-digit part for SplitSenCallout.
 */
package space.zenlelin.terminal.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import space.zenlelin.terminal.p2p.TransferSuccessReceipt
import space.zenlelin.terminal.ui.components.SplitSenCallout
import space.zenlelin.terminal.ui.components.TerminalEngineStatus
import space.zenlelin.terminal.ui.theme.FintechColors
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

/**
 * Maps the bound flag and the age of the last heartbeat to a status. Age is currentTimeMs minus
 * lastHeartbeatMs, and both bounds are inclusive. Examples: 30 000 ms old is ONLINE, 45 000 ms is
 * DEGRADED, 90 001 ms is OFFLINE. currentTimeMs is a parameter so tests and the per-second clock
 * can supply the time.
 */
fun resolveEngineHeartbeat(
    isBound: Boolean,
    lastHeartbeatMs: Long,
    currentTimeMs: Long = System.currentTimeMillis()
): TerminalEngineStatus {
    // Being unbound overrides any heartbeat, however recent.
    if (!isBound) return TerminalEngineStatus.OFFLINE
    // A heartbeat stamped later than currentTimeMs gives a negative delta, which falls into the
    // first branch and reads ONLINE.
    val delta = currentTimeMs - lastHeartbeatMs
    return when {
        // Checked from the shortest window up, so each delta matches exactly one band.
        delta <= 30_000L -> TerminalEngineStatus.ONLINE
        delta <= 90_000L -> TerminalEngineStatus.DEGRADED
        else -> TerminalEngineStatus.OFFLINE
    }
}

// Thresholds are absolute slot counts; totalSlots is not used.
fun calculatePoolCongestionColor(occupiedSlots: Int, totalSlots: Int = 99): Color {
    // Picks one of three fixed colours from occupiedSlots alone. Examples: 84 takes the first
    // branch, 80 or 51 the second, 50 or 42 the last. Zero and negative counts take the last
    // branch.
    return when {
        // Strictly greater than, so a count of exactly 80 is not in this band.
        occupiedSlots > 80 -> Color(0xFFEF4444)
        occupiedSlots > 50 -> Color(0xFFF59E0B)
        else -> Color(0xFF10B981)
    }
}

/**
 * Top-level screen. Data flows one way, from the parameters into the child composables. Taps go
 * back out through onPrimaryClick and onSecondaryClick, from the balance card, and through
 * onReceipt, from the transaction rows. Every default list and summary is sample data. The default
 * transaction timestamps are offsets from the time the defaults are evaluated, so their clock
 * times move with the current time.
 */
@Composable
fun KryzPayDashboardScreen(
    isBound: Boolean = true,
    lastHeartbeatMs: Long = System.currentTimeMillis(),
    summary: ClearedBalanceSummary = ClearedBalanceSummary(
        netBaseSen = 124800L,
        grossCollectedSen = 126234L,
        platformOffsetFeesSen = 1434L
    ),
    pools: List<OffsetSlotPool> = listOf(
        OffsetSlotPool(basePriceMyr = "RM 10.00", basePriceSen = 1000L, occupiedSlots = 14),
        OffsetSlotPool(basePriceMyr = "RM 15.00", basePriceSen = 1500L, occupiedSlots = 84),
        OffsetSlotPool(basePriceMyr = "RM 25.00", basePriceSen = 2500L, occupiedSlots = 42),
        OffsetSlotPool(basePriceMyr = "RM 50.00", basePriceSen = 5000L, occupiedSlots = 7)
    ),
    transactions: List<LiveMerchantTransaction> = listOf(
        LiveMerchantTransaction(
            id = "tx_01", reference = "KP-TX-90214", payerName = "Payer Alpha",
            grossAmountMyr = "12.28", netBaseAmountMyr = "12.00", offsetSen = 28,
            rail = "TNG", timestamp = System.currentTimeMillis() - 45_000, status = "SETTLED"
        ),
        LiveMerchantTransaction(
            id = "tx_02", reference = "KP-TX-90213", payerName = "Payer Bravo",
            grossAmountMyr = "15.84", netBaseAmountMyr = "15.00", offsetSen = 84,
            rail = "DuitNow", timestamp = System.currentTimeMillis() - 130_000, status = "SETTLED"
        ),
        LiveMerchantTransaction(
            id = "tx_03", reference = "KP-TX-90212", payerName = "Payer Charlie",
            grossAmountMyr = "25.42", netBaseAmountMyr = "25.00", offsetSen = 42,
            rail = "TNG", timestamp = System.currentTimeMillis() - 320_000, status = "SETTLED"
        ),
        LiveMerchantTransaction(
            id = "tx_04", reference = "KP-TX-90211", payerName = "Payer Delta",
            grossAmountMyr = "10.14", netBaseAmountMyr = "10.00", offsetSen = 14,
            rail = "DuitNow", timestamp = System.currentTimeMillis() - 510_000, status = "SETTLED"
        )
    ),
    onPrimaryClick: () -> Unit = {},
    onSecondaryClick: () -> Unit = {},
    onReceipt: (TransferSuccessReceipt) -> Unit = {}
) {
    // Remembered so the flag survives recomposition. The refresh button's click handler sets it to
    // true.
    val isRefreshing = remember { mutableStateOf(false) }
    // The clock is read again every second, so the status degrades when heartbeats stop even
    // while lastHeartbeatMs and isBound stay the same.
    val nowMs by produceState(System.currentTimeMillis()) {
        while (true) { delay(1_000); value = System.currentTimeMillis() }
    }
    // Recomputed each time nowMs ticks, so the chip moves from ONLINE to DEGRADED once the stored
    // heartbeat is more than 30 s older than the clock.
    val heartbeatStatus = resolveEngineHeartbeat(isBound, lastHeartbeatMs, nowMs)

    // Read here, during composition, because CompositionLocals cannot be read inside the click
    // lambda. The lambda uses this captured value instead.
    val haptics = LocalHapticFeedback.current

    // The outer Column puts the top bar above the list and outside it, so the bar stays fixed
    // while only the LazyColumn scrolls.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF090D16))) {
        Column(modifier = Modifier.fillMaxSize()) {

            // ── Professional Sticky Top Bar ──
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF090D16),
                tonalElevation = 0.dp
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = FintechSpacing.md, vertical = 8.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(
                                text = "KRYZPAY // MERCHANT PORTAL",
                                style = FintechTypographyStyles.monoCode.copy(
                                    color = Color(0xFF38BDF8),
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFeatureSettings = "tnum",
                                    letterSpacing = 1.1.sp
                                )
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Text(
                                    text = "Merchant Vault",
                                    style = FintechTypographyStyles.sectionHeading.copy(
                                        color = Color.White,
                                        fontWeight = FontWeight.Black,
                                        letterSpacing = (-0.3).sp
                                    )
                                )
                                // The chip is given no onClick here, so it is display only and has
                                // no click handling.
                                EngineHeartbeatIndicator(status = heartbeatStatus)
                            }
                        }

                        // Refresh Action Button
                        IconButton(
                            onClick = {
                                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                isRefreshing.value = true
                            },
                            modifier = Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color(0x14FFFFFF))
                                .border(1.dp, Color(0x1FFFFFFF), RoundedCornerShape(10.dp)),
                            content = KryzPayDashboardScreenSingletons.refreshIcon
                        )
                    }
                }
            }

            // ── Scrollable Content List ──
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = FintechSpacing.lg),
                verticalArrangement = Arrangement.spacedBy(FintechSpacing.standard)
            ) {
                // The items are added in a fixed order: balance card, heatmap, feed header, then
                // the transactions. The key-based transaction rows come last.
                item {
                    ClearedBalanceCard(
                        summary = summary,
                        onPrimaryClick = onPrimaryClick,
                        onSecondaryClick = onSecondaryClick
                    )
                }

                item {
                    OffsetSlotHeatmapCard(pools = pools)
                }

                // The header content comes from a shared holder object and is passed straight in
                // as the item's content lambda.
                item(content = KryzPayDashboardScreenSingletons.liveTransactionFeedHeader)

                // Each row is keyed by transaction id, so list state follows the transaction when
                // the list is reordered or filtered. Compose lazy lists require these keys to be
                // unique, so two transactions with the same id cannot be shown together. The row
                // body is built from the whole list and the receipt callback, then called with
                // this item scope and the row index.
                items(transactions.size, key = { transactions[it].id }) { index ->
                    TransactionItemContent(transactions, onReceipt)(this, index)
                }
            }
        }
    }
}

/**
 * Status chip: a coloured dot, an expanding ring drawn only while ONLINE, and the status label.
 * All colours and the text come from the TerminalEngineStatus value. onClick is optional. When it
 * is null the chip gets no click handling at all.
 */
@Composable
fun EngineHeartbeatIndicator(
    status: TerminalEngineStatus,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // The transition is remembered per call site, so the pulse keeps its phase across
    // recompositions and does not restart on every status tick.
    val pulseTransition = rememberInfiniteTransition(label = "engineRadar")
    // Radius grows from 4 to 14 over 1500 ms in a straight line, then jumps back to 4 because of
    // RestartMode. It is later read as a dp value and turned into pixels at draw time.
    val pulseRadius by pulseTransition.animateFloat(
        initialValue = 4f,
        targetValue = 14f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulseRadius"
    )
    // Uses the same 1500 ms linear restart spec as the radius, so the two stay in step. At the
    // start of each cycle the ring is smallest and 0.85 opaque. It is fully transparent when it
    // reaches 14.
    val pulseAlpha by pulseTransition.animateFloat(
        initialValue = 0.85f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulseAlpha"
    )

    // Modifier order matters here. Clip comes first, so the background, border and ripple follow
    // the chip shape. Padding comes last, inside the clickable, so the whole padded chip reacts to
    // taps.
    Row(
        modifier = modifier
            .clip(FintechShapes.chipSmall)
            .background(status.bgDim)
            .border(1.dp, status.color.copy(alpha = 0.65f), FintechShapes.chipSmall)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Box(modifier = Modifier.size(16.dp), contentAlignment = Alignment.Center) {
            // The animation values are read in every state, but the ring is drawn only for ONLINE.
            // DEGRADED and OFFLINE show just the steady dot.
            if (status == TerminalEngineStatus.ONLINE) {
                androidx.compose.foundation.Canvas(modifier = Modifier.size(16.dp)) {
                    drawCircle(
                        color = status.color.copy(alpha = pulseAlpha),
                        radius = pulseRadius.dp.toPx()
                    )
                }
            }
            // Drawn after the canvas, so the solid 6 dp dot sits on top of the pulsing ring at the
            // same centre.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(status.color)
            )
        }
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = status.label,
            style = FintechTypographyStyles.label.copy(
                color = status.color,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                fontFeatureSettings = "tnum",
                letterSpacing = 0.8.sp
            )
        )
    }
}

/**
 * Balance card. The hero figure is netBaseSen, the left stat is grossCollectedSen and the right
 * stat is platformOffsetFeesSen. Each is divided by 100 and formatted to two decimals. The
 * outlined button calls onSecondaryClick and the filled button calls onPrimaryClick. The card
 * holds no state.
 */
@Composable
fun ClearedBalanceCard(
    summary: ClearedBalanceSummary,
    onPrimaryClick: () -> Unit = {},
    onSecondaryClick: () -> Unit = {}
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FintechSpacing.md),
        shape = FintechShapes.cardLarge,
        colors = CardDefaults.cardColors(containerColor = Color.Black),
        border = BorderStroke(1.dp, Color(0x1FFFFFFF))
    ) {
        Column(
            modifier = Modifier.padding(FintechSpacing.large)
        ) {
            // ── Readiness Tracking Label ──
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(FintechColors.brandGold)
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "ZERO-FEE SMART AGGREGATION ACTIVE",
                    style = FintechTypographyStyles.monoCode.copy(
                        color = FintechColors.brandGold,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 0.5.sp
                    )
                )
            }

            Spacer(modifier = Modifier.height(14.dp))

            Text(
                text = "Queue Available Balance",
                style = FintechTypographyStyles.body.copy(
                    color = FintechColors.textSecondary,
                    fontWeight = FontWeight.Bold
                ),
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Sen to ringgit as a Double, for example 124800 becomes 1248.0. Division by 100.0
            // keeps the fraction, where integer division would drop it.
            val availableMyr = summary.netBaseSen / 100.0
            // Always gives exactly two decimals with no grouping. For example 1248.0 gives
            // "1248.00" and 1.5 gives "1.50". The format uses the default locale, which can change
            // the separator character but not its width of one.
            val heroStr = "%.2f".format(availableMyr)

            // The string is split around the separator. dropLast(3) removes the separator and two
            // decimals, and takeLast(2) keeps the decimals. Example: "1248.00" gives "RM 1248" and
            // "00". A negative balance of -5 sen formats as "-0.05" and splits into "RM -0" and
            // "05".
            SplitSenCallout(
                baseAmountText = "RM ${heroStr.dropLast(3)}",
                offsetSenText = heroStr.takeLast(2),
                alternate = false,
                fontSize = MaterialTheme.typography.displayLarge.fontSize,
                baseColor = FintechColors.brandGold
            )

            Spacer(modifier = Modifier.height(12.dp))

            // ── Performance & Offset Statistics ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(FintechColors.glassFill)
                        .border(1.dp, FintechColors.borderSoft, RoundedCornerShape(8.dp))
                        .padding(10.dp)
                ) {
                    Column {
                        Text(
                            text = "TOTAL SWEEPED",
                            style = FintechTypographyStyles.monoCode.copy(
                                color = FintechColors.textTertiary,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                fontFeatureSettings = "tnum",
                                letterSpacing = 0.8.sp
                            )
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // Same sen-to-two-decimals formatting as the hero figure. The default
                        // 126234 gives "1262.34". In the defaults this equals net 124800 plus fees
                        // 1434, but nothing here checks that.
                        val totalStr = "%.2f".format(summary.grossCollectedSen / 100.0)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "RM ", style = FintechTypographyStyles.label.copy(color = Color.White, fontWeight = FontWeight.Bold))
                            Text(
                                text = totalStr,
                                style = FintechTypographyStyles.metricTabular.copy(fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            )
                        }
                    }
                }

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(FintechColors.glassFill)
                        .border(1.dp, FintechColors.borderSoft, RoundedCornerShape(8.dp))
                        .padding(10.dp)
                ) {
                    Column {
                        Text(
                            text = "PENDING SWEEP",
                            style = FintechTypographyStyles.monoCode.copy(
                                color = FintechColors.textTertiary,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                fontFeatureSettings = "tnum",
                                letterSpacing = 0.8.sp
                            )
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // Fee total in sen, formatted the same way. The default 1434 gives
                        // "14.34". Both the "RM " prefix and the figure use the warning colour.
                        val pendingStr = "%.2f".format(summary.platformOffsetFeesSen / 100.0)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "RM ", style = FintechTypographyStyles.label.copy(color = FintechColors.warning, fontWeight = FontWeight.Bold))
                            Text(
                                text = pendingStr,
                                style = FintechTypographyStyles.metricTabular.copy(
                                    color = FintechColors.warning,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // ── Fintech-grade instruction callout box ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(FintechColors.glassFill)
                    .border(1.dp, FintechColors.borderSoft, RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "ℹ️",
                    style = FintechTypographyStyles.label.copy(fontSize = 11.sp)
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "Buyers transfer to individual offset prices. Smart Offset pennies accumulate and reconcile automatically.",
                    style = FintechTypographyStyles.monoCode.copy(
                        color = FintechColors.textSecondary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                )
            }

            Spacer(modifier = Modifier.height(14.dp))

            // ── Card actions: receive (secondary) and settle (primary) ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // weight(1f) on both buttons splits the row equally after the 12 dp gap. The
                // button labels come from shared content lambdas, not from inline text.
                OutlinedButton(
                    onClick = onSecondaryClick,
                    modifier = Modifier.weight(1f),
                    shape = FintechShapes.buttonSmall,
                    border = BorderStroke(1.dp, FintechColors.borderSoft),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                    content = KryzPayDashboardScreenSingletons.receiveQrLabel
                )
                // The primary action sits on the right, filled with the brand colour and with
                // black content.
                Button(
                    onClick = onPrimaryClick,
                    modifier = Modifier.weight(1f),
                    shape = FintechShapes.buttonSmall,
                    colors = ButtonDefaults.buttonColors(containerColor = FintechColors.brandGold, contentColor = Color.Black),
                    content = KryzPayDashboardScreenSingletons.instantSettleLabel
                )
            }
        }
    }
}

/**
 * Lists every pool in a plain Column rather than a lazy list, so all pools are composed at once.
 * Each pool gets a price line, an optional congested chip, a used-of-total count, and a progress
 * bar. The count text and the bar share one colour.
 */
@Composable
fun OffsetSlotHeatmapCard(
    pools: List<OffsetSlotPool>
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FintechSpacing.md),
        shape = FintechShapes.card,
        colors = CardDefaults.cardColors(containerColor = Color(0xFF111827)),
        border = BorderStroke(1.dp, Color(0x1FFFFFFF))
    ) {
        Column(
            modifier = Modifier.padding(FintechSpacing.component)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "ACTIVE OFFSET SLOT HEATMAP",
                    style = FintechTypographyStyles.monoCode.copy(
                        color = Color(0xFF38BDF8),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        fontFeatureSettings = "tnum",
                        letterSpacing = 1.sp
                    )
                )

                Box(
                    modifier = Modifier
                        .clip(FintechShapes.chipSmall)
                        .background(Color(0xFF1E293B))
                        .border(1.dp, Color(0x1FFFFFFF), FintechShapes.chipSmall)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = "10-MIN TTL",
                        style = FintechTypographyStyles.label.copy(
                            color = Color(0xFF94A3B8),
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            fontFeatureSettings = "tnum"
                        )
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The colour comes only from the fixed thresholds on occupiedSlots. totalSlots is
                // passed but does not affect the result, so two pools with the same count always
                // share a colour whatever their size.
                pools.forEach { pool ->
                    val congestionColor = calculatePoolCongestionColor(
                        occupiedSlots = pool.occupiedSlots,
                        totalSlots = pool.totalSlots
                    )

                    // Each pool row is its own bordered panel. The parent's 10 dp spacing
                    // separates one pool from the next.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFF090D16))
                            .border(1.dp, Color(0x14FFFFFF), RoundedCornerShape(8.dp))
                            .padding(10.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = pool.basePriceMyr,
                                style = FintechTypographyStyles.monoCode.copy(
                                    color = Color.White,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Black,
                                    fontFeatureSettings = "tnum"
                                )
                            )

                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The chip depends on the pool's own isCongested flag, not on the
                                // colour thresholds above. The two signals are worked out
                                // separately.
                                if (pool.isCongested) {
                                    Box(
                                        modifier = Modifier
                                            .clip(FintechShapes.chipSmall)
                                            .background(Color(0xFF450A0A))
                                            .border(1.dp, Color(0xFFEF4444), FintechShapes.chipSmall)
                                            .padding(horizontal = 6.dp, vertical = 2.dp)
                                    ) {
                                        Text(
                                            text = "⚠️ CONGESTED",
                                            style = FintechTypographyStyles.label.copy(
                                                color = Color(0xFFF87171),
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.Black
                                            )
                                        )
                                    }
                                    Spacer(modifier = Modifier.width(6.dp))
                                }

                                // Shows the raw counts, such as "84 / " followed by totalSlots.
                                // The text is coloured by the same threshold result as the bar
                                // below.
                                Text(
                                    text = "${pool.occupiedSlots} / ${pool.totalSlots} used",
                                    style = FintechTypographyStyles.monoCode.copy(
                                        color = congestionColor,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFeatureSettings = "tnum"
                                    )
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(6.dp))

                        // Progress is passed as a lambda, as this Material 3 overload requires.
                        // The fill length comes from occupancyFraction, and the colour comes from
                        // the threshold helper.
                        LinearProgressIndicator(
                            progress = { pool.occupancyFraction },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(5.dp)
                                .clip(CircleShape),
                            color = congestionColor,
                            trackColor = Color(0xFF1F293D)
                        )
                    }
                }
            }
        }
    }
}

/**
 * One feed row. The left side shows payer, net amount, reference and local time. The right side
 * shows the amount split into base and offset digits, plus the rail name. A tap gives haptic
 * feedback and then calls onClick.
 */
@Composable
fun LiveTransactionItem(
    transaction: LiveMerchantTransaction,
    onClick: () -> Unit = {}
) {
    val feedback = LocalHapticFeedback.current
    // Remembered so one formatter instance is reused across recompositions. It uses 24-hour time,
    // the default locale and the default time zone.
    val timeFormatter = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    // Keyed on the timestamp, so the string is re-formatted only when a different transaction time
    // arrives.
    val timeStr = remember(transaction.timestamp) { timeFormatter.format(Date(transaction.timestamp)) }

    // Any rail other than "TNG" (ignoring case), including an empty one, gets the second colour
    // and alternate = false.
    val isTng = transaction.rail.equals("TNG", ignoreCase = true)
    // The rail colour and the callout's alternate flag both come from the same isTng test, so they
    // always agree.
    val railColor = if (isTng) Color(0xFF60A5FA) else Color(0xFFFB7185)
    
    // netBaseAmountMyr is shown exactly as given in the metadata line, with no parsing or
    // reformatting.
    val netAmountMyr = transaction.netBaseAmountMyr
    // Keeps everything before the first dot, for example "12.00" becomes "12". A string with no
    // dot is kept whole, so "12" stays "12".
    val netIntPart = netAmountMyr.substringBefore('.')

    // Padding comes before clickable, so the outer margin is not tappable. Only the card area
    // inside it responds.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FintechSpacing.md, vertical = 3.dp)
            .clickable {
                // Feedback fires before the callback, so the user feels the tap even if onClick
                // navigates away.
                feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onClick()
            },
        shape = FintechShapes.card,
        colors = CardDefaults.cardColors(containerColor = Color(0xFF111827)),
        border = BorderStroke(1.dp, Color(0x1FFFFFFF))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all space left over after the amount and rail. Long
            // payer names or metadata are shortened with an ellipsis, while the amount keeps its
            // full width.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF10B981))
                )
                Spacer(modifier = Modifier.width(10.dp))
                Column {
                    Text(
                        text = transaction.payerName,
                        style = FintechTypographyStyles.body.copy(
                            color = Color(0xFFF1F5F9),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // A single line that joins the net amount, reference and formatted time. It is
                    // cut off with an ellipsis when the row is too narrow.
                    Text(
                        text = "Net: RM ${netAmountMyr} · ${transaction.reference} · $timeStr",
                        style = FintechTypographyStyles.metadata.copy(
                            color = Color(0xFF94A3B8),
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace,
                            fontFeatureSettings = "tnum"
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The decimals shown here come from offsetSen, not from the fractional part of
                // netBaseAmountMyr. Example: "12.00" with offsetSen 28 shows "RM 12." followed by
                // "28". A value under 10 is zero-padded by the callout, so offsetSen 5 shows as ".05".
                SplitSenCallout(
                    baseAmountText = "RM ${netIntPart}.",
                    offsetSenText = transaction.offsetSen.toString(),
                    alternate = isTng,
                    fontSize = 16.sp
                )

                Spacer(modifier = Modifier.width(4.dp))

                Text(
                    text = "• ${transaction.rail}",
                    style = FintechTypographyStyles.monoCode.copy(
                        color = railColor,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        fontFeatureSettings = "tnum"
                    )
                )
            }
        }
    }
}
