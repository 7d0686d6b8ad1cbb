package space.zenlelin.terminal.ui

import android.content.Context
import android.os.PowerManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import space.zenlelin.terminal.DashboardItemContent
import space.zenlelin.terminal.FilterClearIcon
import space.zenlelin.terminal.LogDetailCloseIcon
import space.zenlelin.terminal.data.NotificationLog
import space.zenlelin.terminal.data.TerminalRepository
import space.zenlelin.terminal.notify.ListenerRebind
import space.zenlelin.terminal.clearRefreshingAfterDelay
import space.zenlelin.terminal.resendLog
import space.zenlelin.terminal.service.TerminalNotificationManager
import space.zenlelin.terminal.ui.components.EmptyState
import space.zenlelin.terminal.ui.components.FintechFilterChip
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.components.TerminalStatusPill
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles
import space.zenlelin.terminal.ui.theme.LocalFintechColors

/** Fades and slides a list entry in the first time its key is shown. */
@Composable
fun StaggeredItem(key: Any, content: @Composable () -> Unit) {
    // Starting at false with a target of true makes AnimatedVisibility play the enter transition
    // on first composition. The state is keyed on key, so a new key starts hidden again. If the
    // entry leaves composition, its remembered state is lost and it animates again when it
    // returns.
    val visibleState = remember(key) { MutableTransitionState(false).apply { targetState = true } }
    // The slide starts a quarter of the item's height below its place, e.g. 20 px for an 80 px
    // tall row.
    AnimatedVisibility(
        visibleState = visibleState,
        enter = fadeIn() + slideInVertically { it / 4 },
    ) {
        content()
    }
}

/** One log row of the dashboard; a tap selects the log for its detail sheet. */
@Composable
fun LazyItemScope.NotificationLogRow(log: NotificationLog, onSelectLogForDetail: (NotificationLog) -> Unit) {
    val colors = LocalFintechColors.current
    // The single log is wrapped as a one-element list and shown at index 0. A null selection is
    // dropped before onSelectLogForDetail runs. The row is rebuilt only when the log, callback or
    // colours change.
    val row = remember(log, onSelectLogForDetail, colors) {
        LogItemContent(listOf(log), { selected -> selected?.let(onSelectLogForDetail) }, colors)
    }
    row(this, 0)
}

/**
 * A missing PowerManager reads as not ignoring optimizations.
 */
private fun isIgnoringBattery(context: Context): Boolean =
    context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName) == true

/**
 * These labels are matched literally by the filter in TerminalDashboardScreen. The first is the
 * default, and any label not matched there shows every log.
 */
private val LOG_FILTERS = listOf("All", "Incoming", "Failed")

/** Terminal tab 0: listener status, the captured payment log with search and filter, log detail. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TerminalDashboardScreen(resumeTick: Int) {
    val context = LocalContext.current
    val colors = LocalFintechColors.current
    val scope = rememberCoroutineScope()
    val isListening by TerminalRepository.isListenerConnected.collectAsState()
    val logs by TerminalRepository.logs.collectAsState()
    // Both start true, so the status pill shows no warning until the effect below has run its
    // first check.
    var hasPostNotification by remember { mutableStateOf(true) }
    var ignoringBattery by remember { mutableStateOf(true) }
    var query by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf(LOG_FILTERS[0]) }
    var selectedLog by remember { mutableStateOf<NotificationLog?>(null) }
    val isRefreshing = remember { mutableStateOf(false) }

    // Reruns whenever resumeTick takes a new value: it refreshes the repository, then rechecks
    // notification permission and battery optimization.
    LaunchedEffect(resumeTick) {
        TerminalRepository.refresh(context)
        hasPostNotification = TerminalNotificationManager.hasNotificationPermission(context)
        ignoringBattery = isIgnoringBattery(context)
    }

    // Incoming needs direction to be exactly "in", while Failed compares deliveryStatus ignoring
    // case.
    val filtered = logs.filter { log ->
        val matchesFilter = when (filter) {
            "Incoming" -> log.direction == "in"
            "Failed" -> log.deliveryStatus.equals("failed", ignoreCase = true)
            else -> true
        }
        // The query is trimmed, and a blank query matches every log. Null fields are skipped. For
        // example " ref12 " matches the reference "REF123".
        val q = query.trim()
        matchesFilter && (q.isEmpty() || listOfNotNull(log.payer, log.reference, log.title, log.text, log.amountFormatted)
            .any { it.contains(q, ignoreCase = true) })
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FintechSpacing.md, vertical = FintechSpacing.sm),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Terminal",
                style = FintechTypographyStyles.screenTitle.copy(color = colors.textPrimary),
            )
            // With listener access granted, a tap asks for a rebind; without it, the tap opens the
            // access settings.
            TerminalStatusPill(
                isListening = isListening,
                hasPostNotification = hasPostNotification,
                isIgnoringBattery = ignoringBattery,
                onClick = {
                    if (ListenerRebind.isAccessGranted(context)) ListenerRebind.requestRebind(context)
                    else ListenerRebind.openAccessSettings(context)
                },
            )
        }

        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FintechSpacing.md),
            placeholder = { Text("Search payer, reference or amount", color = colors.textTertiary) },
            singleLine = true,
            shape = FintechShapes.input,
            trailingIcon = if (query.isNotEmpty()) {
                { IconButton(onClick = { query = "" }) { FilterClearIcon(colors).Content() } }
            } else null,
        )

        Row(
            modifier = Modifier.padding(horizontal = FintechSpacing.md, vertical = FintechSpacing.standard),
            horizontalArrangement = Arrangement.spacedBy(FintechSpacing.standard),
        ) {
            LOG_FILTERS.forEach { name ->
                FintechFilterChip(selected = filter == name, onClick = { filter = name }, label = name)
            }
        }

        // Only clearRefreshingAfterDelay clears isRefreshing. refresh runs first, outside the
        // coroutine, so if it throws, the launch is never reached and the flag stays true.
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = {
                isRefreshing.value = true
                TerminalRepository.refresh(context)
                scope.launch { clearRefreshingAfterDelay(isRefreshing) }
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            if (filtered.isEmpty()) {
                // The empty state sits in a vertically scrollable column so the pull gesture still
                // has scrollable content to act on.
                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    // The title tells an empty log apart from logs hidden by the search or filter.
                    EmptyState(
                        title = if (logs.isEmpty()) "No payments yet" else "No matching logs",
                        message = if (logs.isEmpty()) "Touch 'n Go payment notifications appear here as they arrive."
                        else "Try another search or filter.",
                        modifier = Modifier.padding(FintechSpacing.md),
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = FintechSpacing.lg),
                ) {
                    val itemContent = DashboardItemContent(filtered) { selectedLog = it }
                    // Keys are log ids, which must be unique within filtered or LazyColumn throws.
                    // The keys also keep each item's state attached to its log when the list
                    // changes.
                    items(filtered.size, key = { filtered[it].id }) { index ->
                        with(itemContent) { Content(index) }
                    }
                }
            }
        }
    }

    // The sheet gets the log object held at selection time. Later updates to logs do not reach a
    // sheet that is already open.
    selectedLog?.let { log ->
        LogDetailSheet(log = log, onDismiss = { selectedLog = null })
    }
}

/** Bottom sheet with everything stored for one log, and a resend to the gateway. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LogDetailSheet(log: NotificationLog, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val colors = LocalFintechColors.current
    val scope = rememberCoroutineScope()
    val isResending = remember { mutableStateOf(false) }
    // skipPartiallyExpanded opens the sheet fully, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Remembered for the sheet's lifetime, so the default locale is read once, when the sheet
    // opens.
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.getDefault()) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.surface,
        shape = FintechShapes.bottomSheet,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = FintechSpacing.md)
                .padding(bottom = FintechSpacing.lg),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Log detail",
                    style = FintechTypographyStyles.sectionHeading.copy(color = colors.textPrimary),
                )
                IconButton(onClick = onDismiss) { LogDetailCloseIcon(colors).Content() }
            }
            Text(
                text = log.amountFormatted ?: "",
                style = FintechTypographyStyles.transactionAmount.copy(
                    color = if (log.direction == "in") colors.successText else colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                ),
            )
            Spacer(Modifier.height(FintechSpacing.sm))
            // Nullable fields show "-" here, whereas a missing amount above shows an empty string.
            val rows = listOf(
                "Direction" to (log.direction ?: "-"),
                "Payer" to (log.payer ?: "-"),
                "Reference" to (log.reference ?: "-"),
                "Event key" to log.eventKey,
                "Posted" to dateFormat.format(Date(log.postTime)),
                "Logged" to dateFormat.format(Date(log.timestamp)),
                "Delivery" to log.deliveryStatus,
                "HTTP code" to (log.httpCode?.toString() ?: "-"),
                "Response" to (log.responseBody ?: "-"),
                "Error" to (log.error ?: "-"),
                "Title" to log.title,
                "Text" to log.text,
                "App" to log.packageName,
            )
            rows.forEach { (label, value) ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(
                        text = label,
                        modifier = Modifier.weight(0.35f),
                        style = FintechTypographyStyles.label.copy(color = colors.textSecondary),
                    )
                    // The red colour depends on the label text "Error", so renaming that label
                    // loses the colour.
                    Text(
                        text = value,
                        modifier = Modifier.weight(0.65f),
                        style = FintechTypographyStyles.body.copy(
                            color = if (label == "Error" && log.error != null) colors.dangerText else colors.textPrimary,
                        ),
                    )
                }
            }
            // Only incoming logs can be resent.
            if (log.direction == "in") {
                Spacer(Modifier.height(FintechSpacing.md))
                // isResending is set before the launch, so the button shows loading at once.
                // Nothing in this sheet resets it; resendLog receives both isResending and
                // onDismiss.
                PrimaryButton(
                    text = "Resend to gateway",
                    onClick = {
                        isResending.value = true
                        scope.launch { resendLog(log, onDismiss, context, isResending) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = isResending.value,
                )
            }
        }
    }
}
