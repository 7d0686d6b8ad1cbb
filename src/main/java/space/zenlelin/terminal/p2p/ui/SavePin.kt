/*
 * Sets or changes the PIN on the server, sending the old PIN only when hasExistingPin is true, and
 * on success closes the dialog, saves the PIN locally and shows a toast.
 */
package space.zenlelin.terminal.p2p.ui

import android.widget.Toast
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.p2p.P2pApiClient

internal suspend fun savePin(
    context: android.content.Context,
    hasExistingPin: Boolean,
    newPinText: MutableState<String>,
    oldPinText: MutableState<String>,
    showPinDialog: MutableState<Boolean>,
    confirmPinText: MutableState<String>,
    pinDialogError: MutableState<String?>
) {
    val pin = newPinText.value
    val res = P2pApiClient.setPin(
        context = context,
        pin = pin,
        oldPin = if (hasExistingPin) oldPinText.value else null
    )
    // Success clears the old, new and confirm fields and the error so a reopened dialog starts
    // empty; on failure they are kept and the error is shown, with a fixed fallback text.
    res.onSuccess {
        showPinDialog.value = false
        // The PIN sent is saved, even if the field was edited while the request ran.
        TerminalConfig.setSavedPin(context, pin)
        oldPinText.value = ""
        newPinText.value = ""
        confirmPinText.value = ""
        pinDialogError.value = null
        Toast.makeText(context, "6-digit PIN saved successfully!", Toast.LENGTH_SHORT).show()
    }.onFailure { ex ->
        pinDialogError.value = ex.message ?: "Failed to set PIN"
    }
}
