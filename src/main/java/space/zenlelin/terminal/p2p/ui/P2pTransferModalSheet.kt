package space.zenlelin.terminal.p2p.ui

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.p2p.BiometricHelper
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.p2p.P2pWallet
import space.zenlelin.terminal.p2p.RecipientInfo
import space.zenlelin.terminal.p2p.TransferResult
import space.zenlelin.terminal.p2p.TransferSuccessReceipt

/** Where the transfer sheet stands: entering the amount, sending, done or failed. */
enum class PaymentFlowStep { AMOUNT, PROCESSING, SUCCESS, FAILED }

/**
 * Bottom sheet that pays a resolved recipient: amount and note, then the PIN (created on the first
 * payment), then P2pApiClient.transfer. A completed receipt is handed to onTransferComplete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun P2pTransferModalSheet(
    recipient: RecipientInfo,
    onDismiss: () -> Unit,
    onTransferComplete: (TransferSuccessReceipt) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val wallet by P2pApiClient.walletFlow.collectAsState()

    val currentStep = remember { mutableStateOf(PaymentFlowStep.AMOUNT) }
    val amountText = remember { mutableStateOf("") }
    val noteText = remember { mutableStateOf("") }
    val amountError = remember { mutableStateOf("") }
    val pinText = remember { mutableStateOf("") }
    val showPinDialog = remember { mutableStateOf(false) }
    val setupNewPinText = remember { mutableStateOf("") }
    val setupConfirmPinText = remember { mutableStateOf("") }
    val setupPinError = remember { mutableStateOf<String?>(null) }
    val isSending = remember { mutableStateOf(false) }
    val transferResult = remember { mutableStateOf<TransferResult?>(null) }
    val completedReceipt = remember { mutableStateOf<TransferSuccessReceipt?>(null) }
    val failureError = remember { mutableStateOf<String?>(null) }

    // Unparsable input gives 0 and a disabled Continue button. Negative input rounds below zero
    // and is refused as well. "25.5" gives 2550 sen.
    val amountSen = Math.round((amountText.value.toDoubleOrNull() ?: 0.0) * 100)
    // Balance in ringgit, or 0 while no wallet is loaded. onTransferAction turns it back into sen:
    // 2550 sen → 25.5 → 2550.
    val balance = (wallet?.balanceSen ?: 0L) / 100.0

    // Fires on every step change, but only reaching SUCCESS hands the receipt on. executeTransfer
    // stores the receipt before setting SUCCESS, so it is present here. A null receipt hands
    // nothing on.
    LaunchedEffect(currentStep.value) {
        if (currentStep.value == PaymentFlowStep.SUCCESS) completedReceipt.value?.let(onTransferComplete)
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color(0xFF0F172A),
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Pay ${recipient.name}", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text("@${recipient.tag} · ${recipient.id}", color = Color(0xFF94A3B8), fontSize = 12.sp)
                }
                IconButton(onClick = onDismiss, content = P2pTransferModalSheetSingletons.closeIcon)
            }

            when (currentStep.value) {
                PaymentFlowStep.AMOUNT -> {
                    Text("Available: RM ${wallet?.balanceMyr ?: "0.00"}", color = Color(0xFF94A3B8), fontSize = 12.sp)
                    OutlinedTextField(
                        value = amountText.value,
                        onValueChange = { amountText.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = P2pTransferModalSheetSingletons.amountLabel,
                        placeholder = P2pTransferModalSheetSingletons.amountPlaceholder,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        colors = sheetFieldColors(),
                    )
                    OutlinedTextField(
                        value = noteText.value,
                        onValueChange = { noteText.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = P2pTransferModalSheetSingletons.noteLabel,
                        placeholder = P2pTransferModalSheetSingletons.notePlaceholder,
                        singleLine = true,
                        colors = sheetFieldColors(),
                    )
                    if (amountError.value.isNotBlank()) {
                        Text(amountError.value, color = Color(0xFFEF4444), fontSize = 12.sp)
                    }
                    // Does nothing while the wallet is null. The button is also disabled then, and
                    // for amounts of 0 sen or less.
                    Button(
                        onClick = {
                            wallet?.let { w ->
                                TransferSubmitAction(
                                    focusManager, amountSen, amountSen > 0, w, context, pinText, amountError,
                                    balance, recipient, scope, isSending, transferResult, completedReceipt, showPinDialog,
                                )()
                            }
                        },
                        enabled = wallet != null && amountSen > 0,
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8)),
                        content = P2pTransferModalSheetSingletons.continueLabel,
                    )
                }
                // SUCCESS keeps the spinner, since the sheet has nothing more to show once the
                // receipt is handed on.
                PaymentFlowStep.PROCESSING, PaymentFlowStep.SUCCESS -> {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        content = P2pTransferModalSheetSingletons.processingIndicator,
                    )
                }
                PaymentFlowStep.FAILED -> {
                    Text("Payment Failed", color = Color(0xFFEF4444), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text(failureError.value ?: "Transfer failed", color = Color.White, fontSize = 14.sp)
                    // Returns to the amount step with the amount and note kept; the PIN and the
                    // failure text are cleared.
                    Button(
                        onClick = {
                            pinText.value = ""
                            failureError.value = null
                            currentStep.value = PaymentFlowStep.AMOUNT
                        },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B)),
                        content = P2pTransferModalSheetSingletons.tryAgainLabel,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }

    if (showPinDialog.value) {
        // Dismissing only closes the dialog; the sheet stays on the amount step.
        Dialog(onDismissRequest = { showPinDialog.value = false }) {
            Card(
                modifier = Modifier.padding(16.dp).imePadding(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF131D32)),
                border = BorderStroke(1.dp, Color(0xFF223150)),
            ) {
                // Anything other than a loaded wallet whose hasPin is true shows PIN creation.
                if (wallet?.hasPin == true) {
                    PinEntryContent(
                        context, scope, pinText, showPinDialog, currentStep, recipient, amountSen, noteText,
                        completedReceipt, failureError,
                    )
                } else {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Create Payment PIN", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        Text("Your first payment needs a 6-digit PIN. It will be asked for every transfer.", color = Color(0xFF94A3B8), fontSize = 12.sp)
                        PinField(setupNewPinText, P2pTransferModalSheetSingletons.newPinLabel)
                        PinField(setupConfirmPinText, P2pTransferModalSheetSingletons.confirmPinLabel)
                        setupPinError.value?.let { Text(it, color = Color(0xFFEF4444), fontSize = 12.sp) }
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            TextButton(
                                onClick = {
                                    showPinDialog.value = false
                                    setupPinError.value = null
                                },
                                modifier = Modifier.weight(1f),
                                content = P2pTransferModalSheetSingletons.cancelLabel,
                            )
                            // Enabled only with six digits in both fields, since PinField accepts
                            // digits only. A mismatch is reported here, before anything is sent.
                            Button(
                                onClick = {
                                    if (setupNewPinText.value != setupConfirmPinText.value) {
                                        setupPinError.value = "PINs do not match"
                                        return@Button
                                    }
                                    setupPinError.value = null
                                    scope.launch {
                                        setupPin(
                                            context, setupNewPinText, showPinDialog, pinText, setupConfirmPinText, scope,
                                            currentStep, recipient, amountSen, noteText, completedReceipt, failureError, setupPinError,
                                        )
                                    }
                                },
                                enabled = setupNewPinText.value.length == 6 && setupConfirmPinText.value.length == 6,
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8)),
                                content = P2pTransferModalSheetSingletons.savePinLabel,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** PIN prompt for a wallet that has a PIN; with biometric pay on, the saved PIN can be used instead. */
@Composable
private fun PinEntryContent(
    context: Context,
    scope: CoroutineScope,
    pinText: MutableState<String>,
    showPinDialog: MutableState<Boolean>,
    currentStep: MutableState<PaymentFlowStep>,
    recipient: RecipientInfo,
    amountSen: Long,
    noteText: MutableState<String>,
    completedReceipt: MutableState<TransferSuccessReceipt?>,
    failureError: MutableState<String?>,
) {
    // The dialog is closed before the transfer starts, so the processing step is what shows.
    val pay = { pin: String ->
        showPinDialog.value = false
        executeTransfer(scope, currentStep, recipient, context, amountSen, noteText, completedReceipt, failureError, pin)
    }
    val savedPin = TerminalConfig.getSavedPin(context)
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { showPinDialog.value = false }, content = P2pTransferModalSheetSingletons.backIcon)
            Text(
                "Enter PIN",
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // Offered only with biometrics turned on and a non-blank saved PIN. The fifth argument
            // pays with the saved PIN. The last one does nothing, which leaves the typed-PIN path
            // open.
            if (TerminalConfig.isBiometricEnabled(context) && !savedPin.isNullOrBlank()) {
                IconButton(
                    onClick = {
                        BiometricHelper.promptBiometric(
                            context,
                            "Confirm Payment",
                            "Pay RM ${P2pWallet.formatSenRaw(amountSen)} to ${recipient.name}",
                            "Use PIN",
                            { pay(savedPin) },
                            { },
                        )
                    },
                    content = P2pTransferModalSheetSingletons.biometricIcon,
                )
            }
        }
        Text("Pay RM ${P2pWallet.formatSenRaw(amountSen)} to ${recipient.name}", color = Color(0xFF94A3B8), fontSize = 12.sp)
        PinField(pinText, P2pTransferModalSheetSingletons.pinLabel)
        Spacer(Modifier.width(4.dp))
        // PinField keeps the entry to digits, so a length of 6 means exactly six digits.
        Button(
            onClick = { pay(pinText.value) },
            enabled = pinText.value.length == 6,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8)),
            content = P2pTransferModalSheetSingletons.confirmAndPayLabel,
        )
    }
}

/** Masked field that accepts up to six digits. */
@Composable
private fun PinField(state: MutableState<String>, label: @Composable () -> Unit) {
    // An edit that would go past six characters or add a non-digit is dropped whole, so a pasted
    // value is taken only if it already fits.
    OutlinedTextField(
        value = state.value,
        onValueChange = { if (it.length <= 6 && it.all { c -> c.isDigit() }) state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = label,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
        colors = sheetFieldColors(),
    )
}

@Composable
private fun sheetFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedBorderColor = Color(0xFF38BDF8),
    unfocusedBorderColor = Color(0xFF334155),
    focusedLabelColor = Color(0xFF38BDF8),
    unfocusedLabelColor = Color(0xFF94A3B8),
)

/**
 * Amount step's continue action for one attempt: checks the amount against the balance, clears
 * the outcome of any earlier attempt and opens the PIN prompt (PIN creation when the wallet has
 * none yet).
 */
internal fun onTransferAction(
    focusManager: FocusManager,
    amountSen: Long,
    hasAmount: Boolean,
    wallet: P2pWallet,
    context: Context,
    pinText: MutableState<String>,
    amountError: MutableState<String>,
    balance: Double,
    recipient: RecipientInfo,
    scope: CoroutineScope,
    isSending: MutableState<Boolean>,
    transferResult: MutableState<TransferResult?>,
    completedReceipt: MutableState<TransferSuccessReceipt?>,
    showPinDialog: MutableState<Boolean>,
): Any? {
    // Focus is cleared first, so the keyboard closes even when a check below stops the action.
    focusManager.clearFocus()
    // Returns null when nothing was done, and Unit once the PIN prompt is opened.
    if (!hasAmount) return null
    // The comparison is made in sen: with RM 25.50 available, 2550 sen passes and 2551 sen is
    // refused.
    if (amountSen > Math.round(balance * 100)) {
        amountError.value = "Insufficient balance. Available RM ${wallet.balanceMyr}"
        return null
    }
    amountError.value = ""
    // Earlier outcomes are cleared so the SUCCESS effect cannot hand on a receipt from a previous
    // attempt, and the PIN prompt opens empty.
    transferResult.value = null
    completedReceipt.value = null
    pinText.value = ""
    showPinDialog.value = true
    return Unit
}

/** Sends the transfer; the step moves to SUCCESS with the receipt, or to FAILED with the server's message. */
internal fun executeTransfer(
    scope: CoroutineScope,
    currentStep: MutableState<PaymentFlowStep>,
    recipient: RecipientInfo,
    ctx: Context,
    amountSen: Long,
    noteText: MutableState<String>,
    completedReceipt: MutableState<TransferSuccessReceipt?>,
    failureError: MutableState<String?>,
    pin: String,
) {
    // The step changes before the request starts, so the amount step and its button are gone while
    // the request runs.
    currentStep.value = PaymentFlowStep.PROCESSING
    failureError.value = null
    scope.launch {
        // The note is sent trimmed, so a blank note is sent as an empty string.
        P2pApiClient.transfer(ctx, recipient.id, amountSen, noteText.value.trim(), pin)
            .onSuccess { receipt ->
                // The balances are refreshed before the receipt is handed on, as the sheet closes then.
                P2pApiClient.refresh(ctx)
                completedReceipt.value = receipt
                currentStep.value = PaymentFlowStep.SUCCESS
            }
            .onFailure { error ->
                failureError.value = error.message ?: "Transfer failed"
                // A failure without a message shows the generic text.
                currentStep.value = PaymentFlowStep.FAILED
            }
    }
}
