/*
 * Renders the body of a dialog that sets a first six-digit PIN or changes an existing one, with
 * every value kept in MutableState holders supplied by the caller. hasExistingPin selects the
 * mode: when true, a current-PIN field is shown and required; when false, only the new and confirm
 * fields take part. Each field filters its input so that only digit strings of at most six
 * characters reach state. Save is enabled once every required field has six characters; it then
 * validates in a fixed order and launches savePin on the caller's scope, while Cancel hides the
 * dialog and resets all four holders.
 */
package space.zenlelin.terminal.p2p.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every read and write goes through the injected holders, so the caller
 * sees each keystroke, the current error and the visibility flag, and those values outlive
 * recompositions of this content.
 */
internal class SetPinDialogContent(
    private val hasExistingPin: Boolean,
    private val oldPinText: MutableState<String>,
    private val newPinText: MutableState<String>,
    private val confirmPinText: MutableState<String>,
    private val pinDialogError: MutableState<String?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val showPinDialog: MutableState<Boolean>,
) {

    /**
     * As an operator, invoke lets a caller use an instance like a composable function; each
     * recomposition re-reads the holders, so writes from the handlers below immediately redraw the
     * fields, the error text and the Save button's enabled state.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = if (hasExistingPin) "Change 6-Digit PIN" else "Set Up 6-Digit PIN",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = if (hasExistingPin)
                    "Enter your current PIN and choose a new 6-digit transaction PIN."
                else
                    "Enter a 6-digit PIN to secure all outgoing payments and withdrawals.",
                color = Color(0xFF94A3B8),
                fontSize = 12.sp,
            )

            Spacer(modifier = Modifier.height(14.dp))

            // In set-up mode this field is never composed, and neither canSave nor the Save
            // handler looks at oldPinText, so whatever it holds has no effect there.
            if (hasExistingPin) {
                OutlinedTextField(
                    value = oldPinText.value,
                    // Accept at most 6 characters, digits only
                    onValueChange = { value ->
                        if (value.length <= 6 && value.all { it.isDigit() }) {
                            // A rejected edit leaves state unchanged, and because the field shows
                            // state, the text stays as it was: typing a seventh digit into
                            // "123456" or pasting "12a4" changes nothing.
                            oldPinText.value = value
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Current PIN") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color(0xFF0F172A),
                        unfocusedContainerColor = Color(0xFF0F172A),
                        focusedBorderColor = Color(0xFF38BDF8),
                        unfocusedBorderColor = Color(0xFF334155),
                        focusedPlaceholderColor = Color(0xFF64748B),
                        unfocusedPlaceholderColor = Color(0xFF64748B),
                    ),
                )

                Spacer(modifier = Modifier.height(10.dp))
            }

            OutlinedTextField(
                value = newPinText.value,
                onValueChange = { value ->
                    if (value.length <= 6 && value.all { it.isDigit() }) {
                        // The same filter as the current-PIN field means that a length of 6 later
                        // implies six digits, which is why canSave only needs to compare lengths.
                        newPinText.value = value
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(if (hasExistingPin) "New PIN" else "6-digit PIN") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color(0xFF0F172A),
                    unfocusedContainerColor = Color(0xFF0F172A),
                    focusedBorderColor = Color(0xFF38BDF8),
                    unfocusedBorderColor = Color(0xFF334155),
                    focusedPlaceholderColor = Color(0xFF64748B),
                    unfocusedPlaceholderColor = Color(0xFF64748B),
                ),
            )

            Spacer(modifier = Modifier.height(10.dp))

            OutlinedTextField(
                value = confirmPinText.value,
                onValueChange = { value ->
                    if (value.length <= 6 && value.all { it.isDigit() }) {
                        // Matching against the new PIN is not enforced while typing; it is checked
                        // only when Save is clicked.
                        confirmPinText.value = value
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Confirm PIN") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color(0xFF0F172A),
                    unfocusedContainerColor = Color(0xFF0F172A),
                    focusedBorderColor = Color(0xFF38BDF8),
                    unfocusedBorderColor = Color(0xFF334155),
                    focusedPlaceholderColor = Color(0xFF64748B),
                    unfocusedPlaceholderColor = Color(0xFF64748B),
                ),
            )

            // isNullOrBlank().not() hides the message for null, "" and whitespace alike, and the
            // non-null assertion below depends on this check having passed.
            if (pinDialogError.value.isNullOrBlank().not()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = pinDialogError.value!!,
                    color = Color(0xFFEF4444),
                    fontSize = 12.sp,
                )
            }

            Spacer(modifier = Modifier.height(18.dp))

            // Both buttons take weight 1f, so they split the row's width evenly with a 10 dp gap.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Clearing the fields and the error along with hiding means that reopening the
                // dialog starts empty rather than showing the last attempt.
                Button(
                    onClick = {
                        showPinDialog.value = false
                        oldPinText.value = ""
                        newPinText.value = ""
                        confirmPinText.value = ""
                        pinDialogError.value = null
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B)),
                ) { Text("Cancel") }

                // Only lengths are compared, so a mismatch between new and confirm still enables
                // the button: new "123456" with confirm "123457" gives canSave true, and the
                // mismatch is reported on click.
                val canSave = if (hasExistingPin) {
                    oldPinText.value.length == 6 &&
                        newPinText.value.length == 6 &&
                        confirmPinText.value.length == 6
                } else {
                    newPinText.value.length == 6 &&
                        confirmPinText.value.length == 6
                }

                // The handler repeats the length checks from canSave and adds the equality check,
                // testing current PIN, then new-PIN length, then the match; the first failure
                // writes its message and returns, so only one error shows at a time.
                Button(
                    onClick = {
                        if (hasExistingPin && oldPinText.value.length != 6) {
                            pinDialogError.value = "Please enter your 6-digit current PIN"
                            return@Button
                        }
                        if (newPinText.value.length != 6) {
                            pinDialogError.value = "New PIN must be exactly 6 digits"
                            return@Button
                        }
                        if (newPinText.value != confirmPinText.value) {
                            pinDialogError.value = "PIN confirmation does not match"
                            return@Button
                        }

                        pinDialogError.value = null
                        scope.launch {
                            // The error was cleared just before launch, so a stale message
                            // disappears while the save runs; the call happens off the click
                            // handler inside the caller's scope, so its lifetime is tied to that
                            // scope.
                            try {
                                // Changing a PIN sends both the current and new value; setting
                                // a first PIN sends only the new one. savePin saves the PIN and
                                // clears the fields only on success, so a failure never wipes
                                // what the user entered; it then shows the server's message.
                                savePin(
                                    context,
                                    hasExistingPin,
                                    newPinText,
                                    oldPinText,
                                    showPinDialog,
                                    confirmPinText,
                                    pinDialogError,
                                )
                            } catch (e: Exception) {
                                // Any exception escaping savePin lands here; a null message falls
                                // back to the fixed text, and this handler leaves the entered
                                // values and the dialog's visibility untouched.
                                pinDialogError.value = e.message ?: "Could not save PIN"
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = canSave,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8)),
                ) { Text("Save PIN") }
            }
        }
    }
}
