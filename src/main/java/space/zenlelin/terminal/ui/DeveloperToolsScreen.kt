package space.zenlelin.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import space.zenlelin.terminal.data.TerminalRepository
import space.zenlelin.terminal.notify.TerminalNotificationListener
import space.zenlelin.terminal.ui.components.DestructiveButton
import space.zenlelin.terminal.ui.components.FintechTextField
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.components.SectionHeader
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles
import space.zenlelin.terminal.ui.theme.LocalFintechColors

/**
 * Terminal tab 3: a notification simulator that runs typed text through the listener's own path,
 * and purging the log.
 */
@Composable
fun DeveloperToolsScreen() {
    val context = LocalContext.current
    val colors = LocalFintechColors.current
    val scope = rememberCoroutineScope()
    val logs by TerminalRepository.logs.collectAsState()
    var packageName by remember { mutableStateOf("my.com.tngdigital.ewallet") }
    var title by remember { mutableStateOf("Touch 'n Go eWallet") }
    var text by remember { mutableStateOf("You've received RM 5.00 from Ali.") }
    var isSimulating by remember { mutableStateOf(false) }
    var simulationResult by remember { mutableStateOf<String?>(null) }
    val showConfirmClear = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { TerminalRepository.refresh(context) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(FintechSpacing.md),
        verticalArrangement = Arrangement.spacedBy(FintechSpacing.sm),
    ) {
        Text(
            text = "Developer tools",
            style = FintechTypographyStyles.screenTitle.copy(color = colors.textPrimary),
        )

        SectionHeader(title = "Notification simulator")
        FintechTextField(
            value = packageName,
            onValueChange = { packageName = it },
            modifier = Modifier.fillMaxWidth(),
            label = "App package",
        )
        FintechTextField(
            value = title,
            onValueChange = { title = it },
            modifier = Modifier.fillMaxWidth(),
            label = "Title",
        )
        FintechTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            label = "Text",
        )
        PrimaryButton(
            text = "Simulate notification",
            onClick = {
                isSimulating = true
                scope.launch {
                    val log = TerminalNotificationListener.handle(
                        context, packageName.trim(), title, text, System.currentTimeMillis()
                    )
                    simulationResult = if (log == null) {
                        "Ignored: not a Touch 'n Go payment"
                    } else {
                        "Logged ${log.amountFormatted} (${log.direction}) · ${log.deliveryStatus}" +
                            (log.error?.let { " · $it" } ?: "")
                    }
                    isSimulating = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            isLoading = isSimulating,
        )
        simulationResult?.let {
            Text(text = it, style = FintechTypographyStyles.body.copy(color = colors.textSecondary))
        }

        SectionHeader(title = "Logs")
        Text(
            text = "${logs.size} notification logs stored on this device",
            style = FintechTypographyStyles.body.copy(color = colors.textSecondary),
        )
        DestructiveButton(
            text = "Purge all logs",
            onClick = { showConfirmClear.value = true },
            modifier = Modifier.fillMaxWidth(),
        )
    }

    if (showConfirmClear.value) {
        AlertDialog(
            onDismissRequest = { showConfirmClear.value = false },
            title = { Text("Purge all logs?") },
            text = { Text("Every captured notification log is deleted from this device.") },
            confirmButton = { PurgeLogsConfirmButton(context, showConfirmClear, colors)() },
            dismissButton = {
                TextButton(onClick = { showConfirmClear.value = false }) {
                    PurgeLogsCancelLabel(colors)(this)
                }
            },
            containerColor = colors.surface,
        )
    }
}
