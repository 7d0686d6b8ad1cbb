/*
 * Renders the PIN card that must be filled in before a withdrawal goes out: it shows the amount,
 * takes up to six digits and, on Authorize, hands the PIN and the whole withdrawal form to
 * submitWithdrawal. The class keeps no state of its own. Every mutable value it receives is a
 * MutableState held by the caller, so both buttons act only by writing into that shared state.
 * Cancel closes the dialog and clears the PIN. Authorize passes the current PIN along with the
 * amount, method, payee fields and result holders.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.p2p.P2pWallet

// PIN entry card shown before a withdrawal is submitted.
internal class WithdrawPinDialogContent(
    private val amountDouble: Double,
    private val enteredPin: MutableState<String>,
    private val context: Context,
    private val amountSen: Long,
    private val isInsufficientBalance: Boolean,
    private val wallet: P2pWallet?,
    private val scope: CoroutineScope,
    private val showPinDialog: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val selectedMethodIndex: MutableIntState,
    private val bankAccount: MutableState<String>,
    private val tngPhone: MutableState<String>,
    private val bankName: MutableState<String>,
    private val accountHolderName: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val saveProfile: MutableState<Boolean>,
    private val completedReceipt: MutableState<P2pApiClient.WithdrawalReceipt?>,
) {
    /**
     * Reads enteredPin.value while composing, so each accepted keystroke recomposes the card. That
     * updates the text field and the Authorize button's enabled flag together.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // The card is centred horizontally and every child sits inside a 20 dp inset.
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon passes null as its content description, so accessibility services skip it.
            Icon(Icons.Default.Lock, null, Modifier.size(36.dp), tint = Color(0xFF38BDF8))
            Spacer(Modifier.height(10.dp))
            Text("Enter 6-Digit PIN", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // Formats the amount to two decimals, so 12.5 shows as "RM 12.50". amountDouble is
            // only displayed here; the amount actually submitted is amountSen.
            Text("Authorize withdrawal of RM ${"%.2f".format(amountDouble)}", color = Color(0xFF94A3B8), fontSize = 12.sp)

            Spacer(Modifier.height(16.dp))
            // Edits are applied only when the whole new value passes the filter, otherwise the old
            // value stays. Typing a seventh digit or pasting "12a" leaves the field unchanged. An
            // empty string passes because all() is true on no characters, so the field can be
            // fully cleared.
            OutlinedTextField(
                value = enteredPin.value,
                onValueChange = { if (it.length <= 6 && it.all { ch -> ch.isDigit() }) enteredPin.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("••••••") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color(0xFF0F172A),
                    unfocusedContainerColor = Color(0xFF0F172A),
                    focusedBorderColor = Color(0xFF38BDF8),
                    unfocusedBorderColor = Color(0xFF334155),
                    focusedPlaceholderColor = Color(0xFF64748B),
                    unfocusedPlaceholderColor = Color(0xFF64748B),
                )
            )
            // Sets the gap between the PIN field and the button row.
            Spacer(Modifier.height(18.dp))

            // Both buttons use weight(1f), so they split the row's width equally after the 10 dp
            // gap.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Clearing the PIN as well as hiding the dialog means the next time the dialog
                // opens it starts blank. Without the reset, the old digits would still be there
                // and Authorize would already be enabled.
                Button(
                    onClick = { showPinDialog.value = false; enteredPin.value = "" },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B)),
                ) { Text("Cancel", fontSize = 13.sp) }

                // The button is enabled only when the PIN is exactly six characters. Since the
                // filter admits digits alone, that means six digits. The same length check inside
                // onClick repeats this guard at the point of submission.
                Button(
                    onClick = {
                        if (enteredPin.value.length == 6) {
                            // The PIN is read from state at click time and passed as the last
                            // argument. Everything else is forwarded exactly as this class
                            // received it, so submitWithdrawal works on the caller's own state
                            // objects.
                            submitWithdrawal(
                                amountSen = amountSen,
                                isInsufficientBalance = isInsufficientBalance,
                                wallet = wallet,
                                scope = scope,
                                errorMessage = errorMessage,
                                showPinDialog = showPinDialog,
                                selectedMethodIndex = selectedMethodIndex,
                                bankAccount = bankAccount,
                                tngPhone = tngPhone,
                                bankName = bankName,
                                accountHolderName = accountHolderName,
                                context = context,
                                isSubmitting = isSubmitting,
                                saveProfile = saveProfile,
                                completedReceipt = completedReceipt,
                                pin = enteredPin.value,
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = enteredPin.value.length == 6,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8)),
                ) { Text("Authorize", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
            }
        }
    }

}
