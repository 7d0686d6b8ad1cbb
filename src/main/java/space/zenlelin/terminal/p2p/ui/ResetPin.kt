/*
 * Sends a new PIN with the account password to reset it on the server, then updates Compose dialog
 * state from the result: success closes the dialog, stores the PIN locally, clears every field and
 * shows a toast.
 */
package space.zenlelin.terminal.p2p.ui

import android.widget.Toast
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.p2p.P2pApiClient

internal suspend fun resetPin(
    context: android.content.Context,
    resetNewPinText: MutableState<String>,
    resetPasswordText: MutableState<String>,
    showResetPinDialog: MutableState<Boolean>,
    resetConfirmPinText: MutableState<String>,
    resetPinError: MutableState<String?>
) {
    val newPin = resetNewPinText.value
    val res = P2pApiClient.resetPinWithPassword(
        context = context,
        newPin = newPin,
        password = resetPasswordText.value
    )
    // On failure the fields stay filled so the user can retry, and the error falls back to a fixed
    // text when the exception has no message.
    res.onSuccess {
        showResetPinDialog.value = false
        // The PIN sent is saved, even if the field was edited while the request ran.
        TerminalConfig.setSavedPin(context, newPin)
        resetPasswordText.value = ""
        resetNewPinText.value = ""
        resetConfirmPinText.value = ""
        resetPinError.value = null
        Toast.makeText(context, "6-digit PIN has been reset successfully!", Toast.LENGTH_SHORT).show()
    }.onFailure { ex ->
        resetPinError.value = ex.message ?: "Failed to reset PIN"
    }
}
