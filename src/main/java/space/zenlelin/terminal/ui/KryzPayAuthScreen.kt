package space.zenlelin.terminal.ui

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechTheme

/**
 * Wallet sign-in (tab 0) and registration (tab 1). A successful sign-in, or a registration the
 * server approves at once, calls onAuthSuccess; a pending registration shows the approval dialog.
 */
@Composable
fun KryzPayAuthScreen(onAuthSuccess: () -> Unit) {
    // The context is only captured here and handed to AuthSubmitAction, so the submission runs
    // with this screen's context.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = FintechTheme.colors

    // Tab 0 is Sign In and tab 1 is Register, matching the order of the titles in the TabRow. The
    // name field and the name check both depend on this index.
    val selectedTab = remember { mutableIntStateOf(0) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val isSubmitting = remember { mutableStateOf(false) }
    // errorMessage drives the AnimatedVisibility below, and null hides it. If
    // pendingApprovalMessage stays null, the dialog shows its default text.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val pendingApprovalMessage = remember { mutableStateOf<String?>(null) }
    val showPendingApprovalDialog = remember { mutableStateOf(false) }

    // This is recomputed on every recomposition from the field states. Whitespace-only input
    // counts as blank, so a password of three spaces keeps the button disabled. The name only
    // matters on tab 1.
    val isFormValid = email.value.isNotBlank() && password.value.isNotBlank() &&
        (selectedTab.intValue == 0 || name.value.isNotBlank())

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.textPrimary,
        unfocusedTextColor = colors.textPrimary,
        focusedContainerColor = colors.inputBackground,
        unfocusedContainerColor = colors.inputBackground,
        focusedBorderColor = colors.primary,
        unfocusedBorderColor = colors.border,
        focusedLabelColor = colors.primary,
        unfocusedLabelColor = colors.textSecondary,
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 24.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(56.dp).background(colors.primary, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            KryzPayAuthScreenSingletons.securityLockIcon()
        }
        Spacer(Modifier.height(16.dp))
        Text("Kryz Pay", color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(4.dp))
        Text(
            "Sign in or create your wallet to send and receive payments.",
            color = colors.textSecondary,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(24.dp))

        TabRow(
            selectedTabIndex = selectedTab.intValue,
            containerColor = colors.surface,
            contentColor = colors.textPrimary,
        ) {
            // Changing tabs clears the error but keeps the typed email, password and name, so
            // switching back and forth loses no input.
            listOf("Sign In", "Register").forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab.intValue == index,
                    onClick = {
                        selectedTab.intValue = index
                        errorMessage.value = null
                    },
                    text = { Text(title) },
                )
            }
        }
        Spacer(Modifier.height(20.dp))

        Box(modifier = Modifier.fillMaxWidth()) {
            KryzPayAuthScreenSingletons.emailAuthenticationLabel()
        }
        Spacer(Modifier.height(8.dp))

        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (selectedTab.intValue != 0) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Full name") },
                    singleLine = true,
                    shape = FintechShapes.input,
                    colors = fieldColors,
                )
            }
            // The email is trimmed on every change, so stray spaces never reach submission. The
            // password below is kept exactly as typed.
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it.trim() },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                shape = FintechShapes.input,
                colors = fieldColors,
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { PasswordVisibilityToggle(passwordVisible) },
                shape = FintechShapes.input,
                colors = fieldColors,
            )
        }

        // The block stays composed through its exit animation after errorMessage becomes null.
        AnimatedVisibility(
            visible = errorMessage.value != null,
        ) { AuthErrorMessageContent(errorMessage)(this) }

        Spacer(Modifier.height(20.dp))
        // The old error is cleared and isSubmitting is set before launch. The button is therefore
        // disabled at once, and a second tap cannot start another request while this one runs.
        Button(
            onClick = {
                errorMessage.value = null
                isSubmitting.value = true
                scope.launch(
                    block = AuthSubmitAction(
                        context, selectedTab, email, password, isSubmitting, onAuthSuccess,
                        errorMessage, name, pendingApprovalMessage, showPendingApprovalDialog,
                    )
                )
            },
            enabled = isFormValid && !isSubmitting.value,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = FintechShapes.button,
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.primary,
                disabledContainerColor = colors.surfaceElevated,
            ),
        ) { AuthButtonLabel(isSubmitting, isFormValid, selectedTab)(this) }
    }

    // The dialog sits outside the scrolling Column. OK returns to the sign-in tab, while
    // dismissing by tapping outside closes it and leaves the current tab selected.
    if (showPendingApprovalDialog.value) {
        AlertDialog(
            onDismissRequest = { showPendingApprovalDialog.value = false },
            title = { Text("Registration Pending") },
            text = { Text(pendingApprovalMessage.value ?: "Your account is waiting for approval.") },
            confirmButton = {
                TextButton(onClick = {
                    showPendingApprovalDialog.value = false
                    selectedTab.intValue = 0
                }) { Text("OK") }
            },
        )
    }
}
