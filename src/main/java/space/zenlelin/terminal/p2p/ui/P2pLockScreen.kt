package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.p2p.BiometricHelper
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.ui.components.FintechTextButton
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.components.SecondaryButton
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechTheme

/**
 * Shown over the wallet after the app returns from the background. The PIN is checked by the
 * server; biometrics, when turned on in the profile, and a reset with the account password also
 * unlock.
 */
@Composable
fun P2pLockScreen(onUnlock: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = FintechTheme.colors

    val pin = remember { mutableStateOf("") }
    val pinError = remember { mutableStateOf<String?>(null) }
    val isVerifying = remember { mutableStateOf(false) }
    val biometricEnabled = remember { TerminalConfig.isBiometricEnabled(context) }

    val showForgotPinDialog = remember { mutableStateOf(false) }
    val forgotNewPin = remember { mutableStateOf("") }
    val forgotPassword = remember { mutableStateOf("") }
    val isForgotSubmitting = remember { mutableStateOf(false) }
    val forgotError = remember { mutableStateOf("") }

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.textPrimary,
        unfocusedTextColor = colors.textPrimary,
        focusedContainerColor = colors.inputBackground,
        unfocusedContainerColor = colors.inputBackground,
        focusedBorderColor = colors.primary,
        unfocusedBorderColor = colors.border,
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .imePadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(64.dp).background(colors.primarySoft, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(30.dp), tint = colors.primary)
        }
        Spacer(Modifier.height(16.dp))
        Text("Wallet Locked", color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(
            "Enter your 6-digit PIN to unlock Kryz Pay.",
            color = colors.textSecondary,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = pin.value,
            onValueChange = { if (it.length <= 6 && it.all { c -> c.isDigit() }) pin.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("PIN") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            shape = FintechShapes.input,
            colors = fieldColors,
        )
        if (!pinError.value.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(pinError.value!!, color = colors.danger, fontSize = 12.sp)
        }
        Spacer(Modifier.height(20.dp))
        PrimaryButton(
            text = "Unlock",
            onClick = {
                if (pin.value.length != 6) {
                    pinError.value = "PIN must be exactly 6 digits"
                    return@PrimaryButton
                }
                pinError.value = null
                isVerifying.value = true
                scope.launch {
                    val result = P2pApiClient.verifyPin(context, pin.value)
                    isVerifying.value = false
                    result.onSuccess { valid ->
                        if (valid) {
                            pin.value = ""
                            onUnlock()
                        } else {
                            pin.value = ""
                            pinError.value = "Incorrect PIN"
                        }
                    }.onFailure { e ->
                        pinError.value = e.message ?: "Could not verify PIN"
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            isLoading = isVerifying.value,
        )
        if (biometricEnabled) {
            Spacer(Modifier.height(12.dp))
            SecondaryButton(
                text = "Use Biometrics",
                onClick = {
                    BiometricHelper.promptBiometric(
                        context,
                        "Unlock Kryz Pay",
                        "Scan your fingerprint to unlock your wallet",
                        "Use PIN",
                        onUnlock,
                        { err -> pinError.value = err }
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                icon = { BiometricIcon() },
            )
        }
        Spacer(Modifier.height(8.dp))
        FintechTextButton(
            text = "Forgot PIN?",
            onClick = {
                forgotError.value = ""
                showForgotPinDialog.value = true
            },
        )
    }

    if (showForgotPinDialog.value) {
        AlertDialog(
            onDismissRequest = { if (!isForgotSubmitting.value) showForgotPinDialog.value = false },
            containerColor = colors.surface,
            title = { Text("Reset PIN with Password", color = colors.textPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = forgotNewPin.value,
                        onValueChange = { if (it.length <= 6 && it.all { c -> c.isDigit() }) forgotNewPin.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("New 6-digit PIN") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        shape = FintechShapes.input,
                        colors = fieldColors,
                    )
                    OutlinedTextField(
                        value = forgotPassword.value,
                        onValueChange = { forgotPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Account password") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        shape = FintechShapes.input,
                        colors = fieldColors,
                    )
                    if (forgotError.value.isNotBlank()) {
                        Text(forgotError.value, color = colors.danger, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        forgotError.value = ""
                        isForgotSubmitting.value = true
                        scope.launch {
                            forgotPinReset(
                                context,
                                onUnlock,
                                forgotNewPin,
                                forgotPassword,
                                isForgotSubmitting,
                                showForgotPinDialog,
                                forgotError
                            )
                        }
                    },
                    enabled = forgotNewPin.value.length == 6 && forgotPassword.value.isNotBlank() && !isForgotSubmitting.value,
                    colors = ButtonDefaults.buttonColors(containerColor = colors.primary),
                ) { P2pLockScreenSubmitLabel(isForgotSubmitting) }
            },
            dismissButton = {
                TextButton(onClick = { showForgotPinDialog.value = false }) { CancelText() }
            },
        )
    }
}
