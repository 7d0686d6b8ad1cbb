/*
 * Builds the manual recipient entry card and routes its result. The text field writes every
 * keystroke into the caller-owned manualInput state. Cancel only clears showManualDialog. Continue
 * goes through submitManualInput, which closes the dialog and hands the trimmed text to
 * onQrScanned, so the caller receives a typed entry through the same callback as any other
 * recipient text.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card content of the manual recipient dialog: a text field for a wallet ID,
 * tag or e-mail address, with buttons to cancel or submit the entry.
 */
@Composable
internal fun ManualEntryContent(
    manualInput: MutableState<String>,
    onQrScanned: (String) -> Unit,
    showManualDialog: MutableState<Boolean>,
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text(
            "Enter Recipient",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "Enter a Kryz Wallet ID (e.g. KP-100049), Kryz Tag, or email address.",
            color = Color(4287931320L),
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(16.dp))
        // The field shows manualInput.value, so an edit appears only once onValueChange writes it
        // back to the state.
        OutlinedTextField(
            value = manualInput.value,
            onValueChange = { manualInput.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("KP-100049, tag, or email", color = Color.Gray) },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = Color(4281908728L),
                unfocusedBorderColor = Color(4282865001L),
            ),
        )
        Spacer(Modifier.height(16.dp))
        // Equal weights give both buttons the same width, with 10 dp between them.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Cancel leaves manualInput untouched, so the old text is still there when the dialog
            // reopens unless the caller resets it.
            Button(
                onClick = { showManualDialog.value = false },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(4281549141L)),
            ) {
                Text("Cancel")
            }
            // On blank input Continue has no effect: the dialog stays open and nothing is
            // submitted.
            Button(
                onClick = { submitManualInput(onQrScanned, manualInput, showManualDialog) },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(4278930392L)),
            ) {
                Text("Continue")
            }
        }
    }
}

/** Closes the dialog and passes the trimmed entry on, unless the entry is blank. */
private fun submitManualInput(
    onQrScanned: (String) -> Unit,
    manualInput: MutableState<String>,
    showManualDialog: MutableState<Boolean>,
) {
    // The blank check runs on the raw value: "  KP-100049 " passes and is sent as "KP-100049",
    // while "   " is ignored.
    if (manualInput.value.isNotBlank()) {
        // Closing before the callback means a callback that sets showManualDialog again is not
        // overridden afterwards.
        showManualDialog.value = false
        onQrScanned(manualInput.value.trim())
    }
}
