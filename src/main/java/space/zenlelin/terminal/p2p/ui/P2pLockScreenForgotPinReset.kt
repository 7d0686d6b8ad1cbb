package space.zenlelin.terminal.p2p.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.p2p.P2pApiClient

/**
 * Resets the PIN using the account password; on success stores the new PIN,
 * closes the dialog and unlocks, otherwise shows the error.
 */
internal suspend fun forgotPinReset(
    context: Context,
    onUnlock: () -> Unit,
    forgotNewPin: MutableState<String>,
    forgotPassword: MutableState<String>,
    isForgotSubmitting: MutableState<Boolean>,
    showForgotPinDialog: MutableState<Boolean>,
    forgotError: MutableState<String>
) {
    // Inputs are read before the suspending call, so the request uses what was entered at submit
    // time.
    val newPin = forgotNewPin.value
    val password = forgotPassword.value
    val result = P2pApiClient.resetPinWithPassword(context, newPin, password)
    // Cleared before branching, so the spinner stops on both success and failure.
    isForgotSubmitting.value = false
    if (result.isSuccess) {
        TerminalConfig.setSavedPin(context, newPin)
        showForgotPinDialog.value = false
        Toast.makeText(context, "✓ PIN reset successfully!", Toast.LENGTH_SHORT).show()
        // Unlocks only after the new PIN is saved and the dialog is closed.
        onUnlock()
    } else {
        // Falls back to a generic message when the failure carries no message.
        forgotError.value = result.exceptionOrNull()?.message ?: "Failed to reset PIN"
    }
}
