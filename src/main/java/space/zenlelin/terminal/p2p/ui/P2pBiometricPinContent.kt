/*
 * Shows a card that takes a six-digit PIN and, once a biometric prompt succeeds, saves that PIN
 * and turns biometric payment on. The caller owns all state and passes it in as MutableState
 * holders, so the card reads and writes the same PIN text, error message, dialog visibility and
 * enabled flag that the caller sees. Typing is filtered as it happens. Confirm checks the length,
 * then hands control to BiometricHelper.promptBiometric, whose success callback saves through
 * TerminalConfig and whose failure callback only sets an error. Cancel and success both clear the
 * PIN and the error and hide the dialog.
 */
package space.zenlelin.terminal.p2p.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.R
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.p2p.BiometricHelper

/** Card content that links the 6-digit transaction PIN with biometric authentication. */
internal class P2pBiometricPinContent(
    private val bioPinInput: MutableState<String>,
    private val bioPinError: MutableState<String?>,
    private val context: Context,
    private val showBioPinConfirmDialog: MutableState<Boolean>,
    private val isBiometricEnabled: MutableState<Boolean>,
) {
    /**
     * The ColumnScope receiver means this can only be called inside a Column's content. The card
     * recomposes whenever bioPinInput or bioPinError changes, because both are read during
     * composition.
     */
    @Composable
    fun ColumnScope.Content() {
                        Column(
                            modifier = Modifier.padding(20.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier.size(40.dp).clip(CircleShape).background(Color(0xFF0C2A52)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The content description is null, so screen readers treat the
                                    // fingerprint icon as decoration; the title text next to it
                                    // carries the meaning.
                                    Icon(painterResource(R.drawable.ic_fingerprint), null, modifier = Modifier.size(22.dp), tint = Color(0xFF38BDF8))
                                }
                                Spacer(Modifier.width(12.dp))
                                Text("Enable Biometric Pay", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            }
                            Spacer(Modifier.height(10.dp))
                            Text("Enter your 6-digit transaction PIN to securely link it with your fingerprint or face recognition.", color = Color(0xFF94A3B8), fontSize = 12.sp)
                            Spacer(Modifier.height(16.dp))
                            // A rejected edit leaves the state unchanged, so the field keeps
                            // showing the old text. Typing a seventh digit or pasting "12a4" has
                            // no effect. An empty string passes the digit check because all() on
                            // an empty string is true, so the field can be cleared completely.
                            OutlinedTextField(
                                value = bioPinInput.value,
                                // Only digits, at most 6 of them
                                onValueChange = { if (it.length <= 6 && it.all { c -> c.isDigit() }) bioPinInput.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("Enter 6-digit PIN", color = Color(0xFF4B5563)) },
                                visualTransformation = PasswordVisualTransformation(),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                                singleLine = true,
                                shape = RoundedCornerShape(12.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                                    focusedContainerColor = Color(0xFF0F172A), unfocusedContainerColor = Color(0xFF0F172A),
                                    focusedBorderColor = Color(0xFF38BDF8), unfocusedBorderColor = Color(0xFF334155),
                                    focusedPlaceholderColor = Color(0xFF64748B), unfocusedPlaceholderColor = Color(0xFF64748B)
                                )
                            )
                            // The error line appears only when the message is neither null nor
                            // blank, and the non-null assertion below depends on this check.
                            if (!bioPinError.value.isNullOrBlank()) {
                                Spacer(Modifier.height(8.dp))
                                Text(bioPinError.value!!, color = Color(0xFFEF4444), fontSize = 12.sp)
                            }
                            Spacer(Modifier.height(18.dp))
                            // Both buttons use weight 1f, so they split the row width equally
                            // after the 10dp gap.
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                                // Cancel resets the PIN and the error so the next time the dialog
                                // opens it starts empty. It does not touch isBiometricEnabled or
                                // anything saved in TerminalConfig.
                                Button(
                                    onClick = {
                                        showBioPinConfirmDialog.value = false
                                        bioPinInput.value = ""
                                        bioPinError.value = null
                                    },
                                    modifier = Modifier.weight(1f),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B))
                                ) { Text("Cancel", color = Color.White, maxLines = 1, softWrap = false) }

                                // This button stays disabled until the PIN has exactly six
                                // characters, so the length check inside onClick is a second
                                // guard. With "12345" the button cannot be pressed, and if the
                                // check were ever reached it would set the error and return before
                                // any prompt. A failed or cancelled prompt only writes "Biometric
                                // cancelled: " plus the message, which leaves the dialog open with
                                // the PIN still entered so the user can retry.
                                Button(
                                    onClick = {
                                        if (bioPinInput.value.length != 6) {
                                            bioPinError.value = "PIN must be exactly 6 digits"
                                            return@Button
                                        }
                                        bioPinError.value = null
                                        BiometricHelper.promptBiometric(
                                            context,
                                            "Confirm Fingerprint",
                                            "Scan your fingerprint to link Biometric Pay",
                                            "Cancel",
                                            {
                                                // The PIN is read from state when the callback runs,
                                                // not when Confirm was clicked, so saving has to
                                                // happen before the input is cleared a few steps
                                                // below. The PIN and the enabled flag are saved
                                                // first, then the UI state is updated.
                                                TerminalConfig.setSavedPin(context, bioPinInput.value)
                                                TerminalConfig.setBiometricEnabled(context, true)
                                                // This updates the caller's state to match the flag
                                                // that was just saved, without reading
                                                // TerminalConfig again.
                                                isBiometricEnabled.value = true
                                                showBioPinConfirmDialog.value = false
                                                bioPinInput.value = ""
                                                bioPinError.value = null
                                                // The toast uses the context passed to the
                                                // constructor and runs after the dialog state has
                                                // been reset.
                                                Toast.makeText(context, "✓ Biometric Quick Pay configured and active!", Toast.LENGTH_SHORT).show()
                                            },
                                            { err -> bioPinError.value = "Biometric cancelled: $err" }
                                        )
                                    },
                                    modifier = Modifier.weight(1f),
                                    enabled = bioPinInput.value.length == 6,
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8))
                                ) { Text("Confirm", color = Color.White, maxLines = 1, softWrap = false) }
                            }
                        }
    }
}
