/*
 * Renders the form for resetting a six-digit transaction PIN by verifying the account password,
 * and hands the final request to resetPin. Every input value, the error text and the dialog's
 * visibility live in MutableState holders owned by the caller. This composable only reads and
 * writes those holders, so the values survive recomposition and resetPin can update the same state
 * later. Cancel hides the dialog and clears all of it, while Reset PIN validates locally and then
 * launches resetPin in the supplied coroutine scope.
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared as a ColumnScope extension, so it can only be called inside a Column's content. The
 * scope and context parameters are only passed on to resetPin when the user submits.
 */
@Composable
fun ColumnScope.ResetPinWithPasswordContent(
    resetPasswordText: MutableState<String>,
    resetNewPinText: MutableState<String>,
    resetConfirmPinText: MutableState<String>,
    resetPinError: MutableState<String?>,
    scope: CoroutineScope,
    context: Context,
    showResetPinDialog: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text(
            text = "Reset PIN with Password",
            color = Color(0xFFFFFFFF),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Verify your account login password to reset your forgotten 6-digit transaction PIN.",
            color = Color(0xFF94A3B8),
            fontSize = 12.sp
        )
        Spacer(Modifier.height(14.dp))

        // The password field accepts any text without filtering and masks it with
        // PasswordVisualTransformation.
        OutlinedTextField(
            value = resetPasswordText.value,
            onValueChange = { resetPasswordText.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { Text("Current password") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color(0xFFFFFFFF),
                unfocusedTextColor = Color(0xFFFFFFFF),
                focusedContainerColor = Color(0xFF0F172A),
                unfocusedContainerColor = Color(0xFF0F172A),
                focusedBorderColor = Color(0xFF38BDF8),
                unfocusedBorderColor = Color(0xFF334155),
                focusedPlaceholderColor = Color(0xFF64748B),
                unfocusedPlaceholderColor = Color(0xFF64748B)
            )
        )

        Spacer(Modifier.height(10.dp))

        // A bad edit is rejected whole, not trimmed. For example, typing a seventh digit or
        // pasting "12a4" leaves the previous value unchanged, so this state only ever holds zero
        // to six digits.
        OutlinedTextField(
            value = resetNewPinText.value,
            onValueChange = { if (it.length <= 6 && it.all(Char::isDigit)) resetNewPinText.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { Text("New 6-digit PIN") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color(0xFFFFFFFF),
                unfocusedTextColor = Color(0xFFFFFFFF),
                focusedContainerColor = Color(0xFF0F172A),
                unfocusedContainerColor = Color(0xFF0F172A),
                focusedBorderColor = Color(0xFF38BDF8),
                unfocusedBorderColor = Color(0xFF334155),
                focusedPlaceholderColor = Color(0xFF64748B),
                unfocusedPlaceholderColor = Color(0xFF64748B)
            )
        )

        Spacer(Modifier.height(10.dp))

        // Uses the same digit-and-length filter as the new PIN, so the two values can be compared
        // directly when the user submits.
        OutlinedTextField(
            value = resetConfirmPinText.value,
            onValueChange = { if (it.length <= 6 && it.all(Char::isDigit)) resetConfirmPinText.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { Text("Confirm new PIN") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color(0xFFFFFFFF),
                unfocusedTextColor = Color(0xFFFFFFFF),
                focusedContainerColor = Color(0xFF0F172A),
                unfocusedContainerColor = Color(0xFF0F172A),
                focusedBorderColor = Color(0xFF38BDF8),
                unfocusedBorderColor = Color(0xFF334155),
                focusedPlaceholderColor = Color(0xFF64748B),
                unfocusedPlaceholderColor = Color(0xFF64748B)
            )
        )

        // Blank or null errors are hidden. Because isNullOrBlank has just ruled out null, the
        // non-null assertion below relies on this check.
        if (!resetPinError.value.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(resetPinError.value!!, color = Color(0xFFEF4444), fontSize = 12.sp)
        }

        Spacer(Modifier.height(18.dp))

        // Both buttons use weight(1f), so they split the row's width equally around the 10dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Clears the password, both PINs and the error as well as hiding the dialog, so
            // reopening the dialog starts from an empty form.
            Button(
                onClick = {
                    showResetPinDialog.value = false
                    resetPasswordText.value = ""
                    resetNewPinText.value = ""
                    resetConfirmPinText.value = ""
                    resetPinError.value = null
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B))
            ) { Text("Cancel") }

            // Checks run in a fixed order and stop at the first failure: blank password, then PIN
            // length, then mismatch. For example, password "x" with new "123456" and confirm
            // "123455" passes the first two checks and sets "PIN confirmation does not match".
            Button(
                onClick = {
                    val password = resetPasswordText.value
                    val newPin = resetNewPinText.value
                    val confirmPin = resetConfirmPinText.value
                    if (password.isBlank()) {
                        resetPinError.value = "Please enter your account password"
                        return@Button
                    }
                    if (newPin.length != 6) {
                        // The input filter already limits the PIN to at most six digits, so this
                        // check only catches PINs shorter than six.
                        resetPinError.value = "New PIN must be exactly 6 digits"
                        return@Button
                    }
                    if (newPin != confirmPin) {
                        resetPinError.value = "PIN confirmation does not match"
                        return@Button
                    }
                    resetPinError.value = null
                    scope.launch {
                        // Passes the state holders themselves, not their current values, so
                        // resetPin can change fields, the error and dialog visibility after the
                        // call finishes. The argument order here puts resetNewPinText before
                        // resetPasswordText, so keep it in step with resetPin's parameter order
                        // when editing.
                        resetPin(context, resetNewPinText, resetPasswordText, showResetPinDialog, resetConfirmPinText, resetPinError)
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = resetPasswordText.value.isNotBlank() && resetNewPinText.value.length == 6 && resetConfirmPinText.value.length == 6,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8))
            ) { Text("Reset PIN") }
        }
    }
}
