package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.ui.components.DestructiveButton
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechTheme

/**
 * Wallet profile: account details, the transaction PIN (set, change, reset with the password),
 * biometric pay, withdrawal to a bank or TNG, and sign out.
 */
@Composable
fun P2pProfileScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = FintechTheme.colors
    val wallet by P2pApiClient.walletFlow.collectAsState()

    val showPinDialog = remember { mutableStateOf(false) }
    val oldPinText = remember { mutableStateOf("") }
    val newPinText = remember { mutableStateOf("") }
    val confirmPinText = remember { mutableStateOf("") }
    val pinDialogError = remember { mutableStateOf<String?>(null) }

    val showResetPinDialog = remember { mutableStateOf(false) }
    val resetPasswordText = remember { mutableStateOf("") }
    val resetNewPinText = remember { mutableStateOf("") }
    val resetConfirmPinText = remember { mutableStateOf("") }
    val resetPinError = remember { mutableStateOf<String?>(null) }

    val showBioPinConfirmDialog = remember { mutableStateOf(false) }
    val bioPinInput = remember { mutableStateOf("") }
    val bioPinError = remember { mutableStateOf<String?>(null) }
    val isBiometricEnabled = remember { mutableStateOf(TerminalConfig.isBiometricEnabled(context)) }

    var showWithdrawSheet by remember { mutableStateOf(false) }

    val hasExistingPin = wallet?.hasPin == true

    // Reloads the wallet when the screen opens and after a PIN dialog closes, so hasPin follows
    // the server.
    LaunchedEffect(showPinDialog.value, showResetPinDialog.value) {
        if (!showPinDialog.value && !showResetPinDialog.value) {
            P2pApiClient.refresh(context)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { BackIcon() }
            Spacer(Modifier.width(4.dp))
            Text("Profile", color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = FintechShapes.card,
            colors = CardDefaults.cardColors(containerColor = colors.surface),
        ) {
            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(wallet?.name ?: "", color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(wallet?.email ?: "", color = colors.textSecondary, fontSize = 13.sp)
                if (!wallet?.tag.isNullOrBlank()) {
                    Text("@${wallet?.tag}", color = colors.textSecondary, fontSize = 13.sp)
                }
                if (!wallet?.duitNowId.isNullOrBlank()) {
                    Text("DuitNow ID: ${wallet?.duitNowId}", color = colors.textSecondary, fontSize = 13.sp)
                }
                Spacer(Modifier.height(6.dp))
                Text("Balance", color = colors.textTertiary, fontSize = 12.sp)
                Text("RM ${wallet?.balanceMyr ?: "0.00"}", color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Black)
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = FintechShapes.card,
            colors = CardDefaults.cardColors(containerColor = colors.surface),
        ) {
            Column {
                ProfileActionRow(if (hasExistingPin) "Change PIN" else "Set PIN") {
                    pinDialogError.value = null
                    showPinDialog.value = true
                }
                ProfileActionRow("Forgot PIN") {
                    resetPinError.value = null
                    showResetPinDialog.value = true
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BiometricIcon()
                    Spacer(Modifier.width(12.dp))
                    Text("Biometric Pay", color = colors.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    Switch(
                        checked = isBiometricEnabled.value,
                        onCheckedChange = { on ->
                            if (on) {
                                bioPinError.value = null
                                showBioPinConfirmDialog.value = true
                            } else {
                                TerminalConfig.setBiometricEnabled(context, false)
                                isBiometricEnabled.value = false
                            }
                        },
                    )
                }
            }
        }

        PrimaryButton(
            text = "Withdraw",
            onClick = { showWithdrawSheet = true },
            modifier = Modifier.fillMaxWidth(),
        )

        DestructiveButton(
            text = "Sign Out",
            onClick = {
                P2pApiClient.clearWallet()
                MerchantSessionManager.clearSession(context)
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }

    if (showPinDialog.value) {
        Dialog(onDismissRequest = { showPinDialog.value = false }) {
            Card(shape = FintechShapes.card, colors = CardDefaults.cardColors(containerColor = colors.surface)) {
                SetPinDialogContent(
                    hasExistingPin, oldPinText, newPinText, confirmPinText, pinDialogError, scope, context, showPinDialog,
                )(this)
            }
        }
    }

    if (showResetPinDialog.value) {
        Dialog(onDismissRequest = { showResetPinDialog.value = false }) {
            Card(shape = FintechShapes.card, colors = CardDefaults.cardColors(containerColor = colors.surface)) {
                ResetPinWithPasswordContent(
                    resetPasswordText, resetNewPinText, resetConfirmPinText, resetPinError, scope, context, showResetPinDialog,
                )
            }
        }
    }

    if (showBioPinConfirmDialog.value) {
        Dialog(onDismissRequest = { showBioPinConfirmDialog.value = false }) {
            Card(shape = FintechShapes.card, colors = CardDefaults.cardColors(containerColor = colors.surface)) {
                with(P2pBiometricPinContent(bioPinInput, bioPinError, context, showBioPinConfirmDialog, isBiometricEnabled)) {
                    Content()
                }
            }
        }
    }

    if (showWithdrawSheet) {
        P2pWithdrawModalSheet(
            wallet = wallet,
            onDismiss = {
                showWithdrawSheet = false
                scope.launch { P2pApiClient.refresh(context) }
            },
        )
    }
}

@Composable
private fun ProfileActionRow(label: String, onClick: () -> Unit) {
    val colors = FintechTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = colors.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Text("›", color = colors.textTertiary, fontSize = 18.sp)
    }
}
