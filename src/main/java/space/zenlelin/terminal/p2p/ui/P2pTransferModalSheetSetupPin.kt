/*
 * Sends a newly entered PIN to P2pApiClient.setPin and branches on its Result. On success it
 * closes the setup dialog, stores the PIN in TerminalConfig, clears the entry fields and continues
 * the pending transfer with that PIN. On failure it only records an error message for the dialog.
 */
package space.zenlelin.terminal.p2p.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.p2p.RecipientInfo
import space.zenlelin.terminal.p2p.TransferSuccessReceipt

internal suspend fun setupPin(
    ctx: Context,
    setupNewPinText: MutableState<String>,
    showSetupPinDialog: MutableState<Boolean>,
    pinText: MutableState<String>,
    setupConfirmPinText: MutableState<String>,
    scope: CoroutineScope,
    currentStep: MutableState<PaymentFlowStep>,
    recipient: RecipientInfo,
    amountSen: Long,
    noteText: MutableState<String>,
    completedReceipt: MutableState<TransferSuccessReceipt?>,
    failureError: MutableState<String?>,
    setupPinError: MutableState<String?>
) {
    // The value is read once here, because the field is cleared later in the success branch.
    val newPin = setupNewPinText.value
    val result = P2pApiClient.setPin(ctx, newPin)
    result.onSuccess {
        showSetupPinDialog.value = false
        // pinText takes the PIN that was sent, so executeTransfer receives the PIN just set.
        pinText.value = newPin
        TerminalConfig.setSavedPin(ctx, newPin)
        TerminalConfig.setBiometricEnabled(ctx, true)
        // Clearing happens only after success, so after a failure the typed PINs stay in place for
        // another try.
        setupNewPinText.value = ""
        setupConfirmPinText.value = ""
        Toast.makeText(ctx, "✓ PIN created successfully!", Toast.LENGTH_SHORT).show()
        // Continue with transfer
        executeTransfer(scope, currentStep, recipient, ctx, amountSen, noteText, completedReceipt, failureError, pinText.value)
    }
    // The dialog stays open and no transfer starts; a null exception message falls back to the
    // default text.
    result.onFailure { error ->
        setupPinError.value = error.message ?: "Failed to set PIN"
    }
}
