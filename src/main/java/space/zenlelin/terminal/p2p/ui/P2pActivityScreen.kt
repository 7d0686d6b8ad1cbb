package space.zenlelin.terminal.p2p.ui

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import space.zenlelin.terminal.R
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.p2p.P2pTransferItem
import space.zenlelin.terminal.p2p.TransferSuccessReceipt

@Composable
fun P2pActivityScreen(onSelectReceipt: (TransferSuccessReceipt) -> Unit) {
    // The context is captured for the refresh call; scope is tied to this composition, so a
    // refresh still running when the screen leaves composition is cancelled.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val transfers by P2pApiClient.transfersFlow.collectAsState()
    val isLoading by P2pApiClient.isLoading.collectAsState()
    // The filter is a plain string key; any value other than "IN" or "OUT" falls through to
    // showing every transfer, so a mistyped key silently behaves like "ALL".
    var filter by remember { mutableStateOf("ALL") } // ALL, IN, OUT

    // The filtered list is recomputed only when the transfer list or the filter key changes, not
    // on every recomposition such as the loading spinner toggling.
    val filtered = remember(transfers, filter) {
        when (filter) {
            "IN" -> transfers.filter { it.isIncoming }
            "OUT" -> transfers.filter { !it.isIncoming }
            else -> transfers
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0F1A))) {

        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF0F1422))
                .statusBarsPadding()
                .padding(horizontal = 20.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("Wallet Activity", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
                // The count uses the unfiltered transfers, so it stays the same when switching
                // tabs.
                Text("${transfers.size} transactions on ledger", color = Color(0xFF94A3B8), fontSize = 11.sp)
            }
            IconButton(
                onClick = { scope.launch { P2pApiClient.refresh(context) } },
                modifier = Modifier.size(36.dp).clip(CircleShape).background(Color(0xFF1E2537))
            ) {
                // While a refresh is in flight the spinner replaces the icon but the button stays
                // clickable, so repeated taps can launch further refresh calls on the same scope.
                if (isLoading) CircularProgressIndicator(Modifier.size(18.dp), color = Color(0xFF38BDF8), strokeWidth = 2.dp)
                else Icon(Icons.Default.Refresh, "Refresh", modifier = Modifier.size(20.dp), tint = Color(0xFF38BDF8))
            }
        }

        // Filter tabs
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each pair maps the internal filter key to its visible tab label; the keys must match
            // the branches in the filter above.
            listOf("ALL" to "All", "IN" to "Received (+)", "OUT" to "Sent (-)").forEach { (key, label) ->
                val selected = filter == key
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (selected) Color(0xFF0B4BD8) else Color(0xFF1E2537))
                        .border(1.dp, if (selected) Color(0xFF38BDF8) else Color(0xFF2A3550), RoundedCornerShape(20.dp))
                        .clickable { filter = key }
                        .padding(horizontal = 14.dp, vertical = 7.dp)
                ) {
                    Text(label, color = if (selected) Color.White else Color(0xFF94A3B8), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // This checks the filtered list, not the full one, so an active IN or OUT tab with no
        // matching items shows the same "No transactions yet" message even when the ledger has
        // entries.
        if (filtered.isEmpty()) {
            // Empty state
            Column(
                modifier = Modifier.fillMaxSize().padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Box(
                    modifier = Modifier.size(56.dp).clip(CircleShape).background(Color(0xFF1E2537)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Info, null, modifier = Modifier.size(28.dp), tint = Color(0xFF94A3B8))
                }
                Spacer(Modifier.height(14.dp))
                Text("No transactions yet", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("Send or reload money to see your activity here.", color = Color(0xFF94A3B8), fontSize = 13.sp, textAlign = TextAlign.Center)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
                contentPadding = PaddingValues(bottom = 24.dp)
            ) {
                // Keys come from item.id, so ids must be unique within the filtered list; a
                // duplicate id makes LazyColumn throw, and stable keys let rows keep their state
                // when the list is refreshed or the filter changes.
                items(filtered, key = { it.id }) { item ->
                    P2pTransferRow(item, onClick = {
                        onSelectReceipt(
                            TransferSuccessReceipt(
                                reference = item.reference,
                                recipientName = item.counterparty,
                                recipientTag = item.counterpartyTag,
                                amountMyr = item.amountMyr,
                                note = item.note,
                                timestamp = item.createdAt,
                                newBalanceMyr = P2pApiClient.walletFlow.value?.balanceMyr ?: "0.00"
                            )
                        )
                    })
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }
}

@Composable
private fun P2pTransferRow(item: P2pTransferItem, onClick: () -> Unit) {
    // The formatter is remembered once per row and uses the device locale, so month names and the
    // AM/PM marker follow the system language; 12-hour "hh" pairs with the "a" marker.
    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }
    // createdAt is treated as epoch milliseconds; for example 0 would format as 01 Jan at midnight
    // UTC shifted to the local zone.
    val dateStr = remember(item.createdAt) { dateFormat.format(Date(item.createdAt)) }
    val shape = RoundedCornerShape(14.dp)
    val cardColors = CardDefaults.cardColors(containerColor = Color(0xFF141A2B))
    val cardBorder = BorderStroke(1.dp, Color(0xFF232D42))

    // The whole card is the click target, so tapping anywhere on a row opens its receipt.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = shape,
        colors = cardColors,
        border = cardBorder,
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Icon bubble
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(if (item.isIncoming) Color(0xFF052E16) else Color(0xFF0C2A52)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(if (item.isIncoming) R.drawable.ic_arrow_down_left else R.drawable.ic_arrow_up_right),
                    contentDescription = if (item.isIncoming) "Received" else "Sent",
                    modifier = Modifier.size(18.dp),
                    tint = if (item.isIncoming) Color(0xFF22C55E) else Color(0xFF38BDF8)
                )
            }
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column take the leftover width so the amount on the right
            // is never pushed off the card by a long counterparty name.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.counterparty, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(2.dp))
                Text("${item.reference} · $dateStr", color = Color(0xFF94A3B8), fontSize = 11.sp)
                // A null or whitespace-only note is skipped together with its spacer, so rows
                // without a note keep the tighter layout.
                if (!item.note.isNullOrBlank()) {
                    Spacer(Modifier.height(2.dp))
                    // The null check above narrows note, so no extra null handling is needed here.
                    Text(item.note, color = Color(0xFF38BDF8), fontSize = 11.sp, fontWeight = FontWeight.Medium)
                }
            }
            Text(
                text = item.formattedAmount,
                color = if (item.isIncoming) Color(0xFF34D399) else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Black
            )
        }
    }
}
