/*
 * Shows a bottom sheet where the user enters a withdrawal amount in MYR, picks a bank or eWallet
 * payout, fills in the destination and then confirms with a PIN in a separate dialog. Every form
 * value lives in a remembered MutableState holder. The sheet reads each one through a delegated
 * var, while the PIN dialog content receives the holders themselves so it can write results back.
 * submitWithdrawal takes holders of the same kinds, checks the amount and destination, and sends
 * the request on the given coroutine scope; on success it stores the receipt, which switches the
 * sheet from the form to a confirmation card. When the sheet opens, a saved withdrawal profile is
 * fetched once to prefill the fields, and amounts are handled throughout as whole sen.
 */
package space.zenlelin.terminal.p2p.ui

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.notify.playPaymentChime
import space.zenlelin.terminal.notify.vibratePayment
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.p2p.P2pWallet

/**
 * Bottom sheet for requesting a withdrawal from the P2P wallet. The request
 * is signed with the user's PIN before it is sent to the backend.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun P2pWithdrawModalSheet(wallet: P2pWallet?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Coroutine scope tied to this composable; it is handed to the PIN dialog content, which can
    // launch the network request with it.
    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Raw amount text as typed, starting at 50.00; it is parsed again on every recomposition
    // below.
    var amountText by remember { mutableStateOf("50.00") }
    // 0 = Bank Transfer (default), 1 = Touch 'n Go eWallet
    val selectedMethodIndexState = remember { mutableIntStateOf(0) }
    // The holder and the delegated var share one state, so a write through either one, here or in
    // the PIN dialog content, recomposes this sheet.
    var selectedMethodIndex by selectedMethodIndexState

    val bankNameState = remember { mutableStateOf("") }
    var bankName by bankNameState
    val bankAccState = remember { mutableStateOf("") }
    var bankAcc by bankAccState
    val accountHolderNameState = remember { mutableStateOf("") }
    var accountHolderName by accountHolderNameState
    val tngPhoneState = remember { mutableStateOf("") }
    var tngPhone by tngPhoneState

    // Starts checked; submitWithdrawal passes its value along with the withdrawal request.
    val saveDefaultState = remember { mutableStateOf(true) }
    var saveDefault by saveDefaultState

    // True while a request is in flight; it disables the submit button and puts a spinner in it.
    val isSubmittingState = remember { mutableStateOf(false) }
    var isSubmitting by isSubmittingState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    // Set only after a successful request; once it is non-null the sheet shows the confirmation
    // card in place of the form.
    val completedReceiptState = remember { mutableStateOf<P2pApiClient.WithdrawalReceipt?>(null) }
    var completedReceipt by completedReceiptState

    // The PIN dialog opens only after the checks in the submit button pass, and dismissing it also
    // clears enteredPin.
    val showPinDialogState = remember { mutableStateOf(false) }
    var showPinDialog by showPinDialogState
    val enteredPinState = remember { mutableStateOf("") }
    var enteredPin by enteredPinState

    // Unparseable text, such as an empty field or one with two dots like 1.2.3, becomes 0.0 and
    // then fails the minimum check instead of throwing.
    val parsedAmount = amountText.toDoubleOrNull() ?: 0.0
    // Converts to whole sen with rounding: 12.5 gives 1250, and 0.999 gives about 99.9, which
    // rounds to 100 and so just meets the minimum.
    val amountSen = Math.round(parsedAmount * 100)
    // With no wallet the balance counts as zero, so any positive amount is treated as insufficient
    // and the submit button is disabled.
    val balanceSen = wallet?.balanceSen ?: 0L
    // The amountSen > 0 guard keeps an empty or zero amount from being shown as an insufficient
    // balance. That case is reported by the minimum check instead, and it leaves the submit button
    // enabled.
    val hasInsufficientBalance = amountSen > 0 && amountSen > balanceSen

    // Keyed on Unit, so the profile is fetched once when the sheet enters composition. On failure
    // nothing changes. Only non-blank profile values are copied, so a blank one never clears a
    // field, but a response that arrives after the user has typed replaces those typed values.
    LaunchedEffect(Unit) {
        P2pApiClient.getWithdrawalProfile(context).onSuccess { profile ->

            if (profile.bankName.isNotBlank()) {
                bankName = profile.bankName
            }

            if (profile.bankAccount.isNotBlank()) {
                bankAcc = profile.bankAccount
            }

            if (profile.legalName.isNotBlank()) {
                accountHolderName = profile.legalName
            }

            if (profile.contactPhone.isNotBlank()) {
                tngPhone = profile.contactPhone
            }

            // The eWallet method is preselected only when the profile names it and also has a
            // phone number, so the user is not switched to a method whose only field would be
            // empty.
            if (profile.payoutQrType == "tng" && profile.contactPhone.isNotBlank()) {
                selectedMethodIndex = 1
            }
        }
    }

    // The scrim or swipe dismissal, the Close button and the Return to Wallet button all call
    // onDismiss; taking the sheet out of composition is up to the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color(0xFF0F172A),
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Scrolls and pads for the keyboard so that the lower fields and the submit button stay
        // reachable while typing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Swap / Withdraw",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                TextButton(onClick = onDismiss) {
                    Text("Close", color = Color(0xFF94A3B8))
                }
            }

            // The receipt alone decides which view is shown: the confirmation card when set, the
            // form otherwise.
            if (completedReceipt != null) {
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF064E3B)),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, Color(0xFF10B981)),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.CheckCircle,
                                contentDescription = null,
                                tint = Color(0xFF34D399),
                                modifier = Modifier.size(24.dp)
                            )
                            Text(
                                text = "Withdrawal Initiated",
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFF022C22), RoundedCornerShape(8.dp))
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The !! is needed because a delegated property cannot be smart-cast;
                            // the null check above guarantees a value here.
                            WithdrawRow("Payout Ref", completedReceipt!!.reference)
                            WithdrawRow("Controller ID", completedReceipt!!.withdrawalId)
                            WithdrawRow("Amount", P2pWallet.formatSenRaw(completedReceipt!!.amountSen))
                            // Upper-cases only the first letter of the server status, so pending
                            // is shown as Pending.
                            WithdrawRow("Status", completedReceipt!!.status.replaceFirstChar { it.uppercase() })
                        }

                        Text(
                            text = "Your promoter has been notified. To complete the settlement, please instruct them to process this payment using the controller settings on their Terminal Web dashboard.",
                            color = Color(0xFFA7F3D0),
                            fontSize = 12.sp,
                            lineHeight = 16.sp,
                        )

                        Button(
                            onClick = onDismiss,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF059669),
                                contentColor = Color.White,
                            ),
                            shape = RoundedCornerShape(8.dp),
                        ) {
                            Text("Return to Wallet", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            } else {
                Text(
                    text = "Withdrawals are routed to your promoter's controller via Terminal Web " +
                        "to be securely paid out via Payouts.",
                    color = Color(0xFF94A3B8),
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )

                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("AMOUNT (MYR)", color = Color(0xFF94A3B8), fontSize = 11.sp)
                    OutlinedTextField(
                        value = amountText,
                        onValueChange = { amountText = it.filter { c -> c.isDigit() || c == '.' } },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = Color(0xFF047857),
                            unfocusedBorderColor = Color(0xFF1E293B),
                            cursorColor = Color(0xFF10B981),
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                        ),
                    )
                    // Works out to 1 times 10 with the point moved one place left, which is 1.0,
                    // so the hint reads RM 1.0; the submit check uses 100 sen, the same amount.
                    val minMyr = BigDecimal(1).multiply(BigDecimal.TEN).movePointLeft(1)
                    Text(
                        text = "Minimum: RM $minMyr · Available: RM ${wallet?.balanceMyr ?: "0.00"}",
                        color = Color(0xFF94A3B8),
                        fontSize = 11.sp,
                    )
                }

                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("PAYOUT METHOD", color = Color(0xFF94A3B8), fontSize = 11.sp)

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Option 1: Bank Transfer
                        val isBankSelected = selectedMethodIndex == 0
                        // Tapping anywhere on this card selects bank transfer; the index drives
                        // the colours here and which detail fields appear below.
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { selectedMethodIndex = 0 },
                            shape = RoundedCornerShape(8.dp),
                            color = if (isBankSelected) Color(0xFF064E3B) else Color(0xFF1E293B),
                            border = BorderStroke(
                                1.dp,
                                if (isBankSelected) Color(0xFF10B981) else Color(0xFF334155)
                            ),
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.AccountBalance,
                                    contentDescription = null,
                                    tint = if (isBankSelected) Color(0xFF34D399) else Color(0xFF94A3B8),
                                    modifier = Modifier.size(20.dp)
                                )
                                Column(modifier = Modifier.weight(1f)) {
                                    Text("Bank Transfer", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                    Text("Credits bank account (FPX / DuitNow)", color = Color(0xFF94A3B8), fontSize = 11.sp)
                                }
                            }
                        }

                        // Option 2: Touch 'n Go eWallet
                        val isTngSelected = selectedMethodIndex == 1
                        // Same as the bank card, but it selects index 1, the eWallet method.
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { selectedMethodIndex = 1 },
                            shape = RoundedCornerShape(8.dp),
                            color = if (isTngSelected) Color(0xFF064E3B) else Color(0xFF1E293B),
                            border = BorderStroke(
                                1.dp,
                                if (isTngSelected) Color(0xFF10B981) else Color(0xFF334155)
                            ),
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.QrCode2,
                                    contentDescription = null,
                                    tint = if (isTngSelected) Color(0xFF34D399) else Color(0xFF94A3B8),
                                    modifier = Modifier.size(20.dp)
                                )
                                Column(modifier = Modifier.weight(1f)) {
                                    Text("Touch 'n Go eWallet", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                    Text("Credits TNG eWallet (extremely fast)", color = Color(0xFF94A3B8), fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }

                // Account details step
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        "ACCOUNT DETAILS",
                        color = Color(0xFF94A3B8),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    // Only the chosen method's fields are shown, but the hidden ones keep their
                    // remembered values, so switching back and forth loses nothing typed.
                    if (selectedMethodIndex == 0) {
                        // Bank settings details
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("Bank Name", color = Color(0xFF94A3B8), fontSize = 11.sp)
                            // Bank name and holder name are not checked before submit; they only
                            // feed the destination label and the extra bank arguments of the
                            // request.
                            OutlinedTextField(
                                value = bankName,
                                onValueChange = { bankName = it },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = Color(0xFF047857),
                                    unfocusedBorderColor = Color(0xFF1E293B),
                                    cursorColor = Color(0xFF10B981),
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White,
                                ),
                            )
                        }

                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("Bank Account Number", color = Color(0xFF94A3B8), fontSize = 11.sp)
                            OutlinedTextField(
                                value = bankAcc,
                                onValueChange = { bankAcc = it },
                                singleLine = true,
                                placeholder = { Text("e.g. 1234567890", color = Color(0xFF475569), fontSize = 11.sp) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = Color(0xFF047857),
                                    unfocusedBorderColor = Color(0xFF1E293B),
                                    cursorColor = Color(0xFF10B981),
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White,
                                ),
                            )
                        }

                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("Account Holder Name", color = Color(0xFF94A3B8), fontSize = 11.sp)
                            OutlinedTextField(
                                value = accountHolderName,
                                onValueChange = { accountHolderName = it },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = Color(0xFF047857),
                                    unfocusedBorderColor = Color(0xFF1E293B),
                                    cursorColor = Color(0xFF10B981),
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White,
                                ),
                            )
                        }
                    } else {
                        // TNG settings details
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("Touch 'n Go Phone Number", color = Color(0xFF94A3B8), fontSize = 11.sp)
                            OutlinedTextField(
                                value = tngPhone,
                                onValueChange = { tngPhone = it },
                                singleLine = true,
                                placeholder = { Text("e.g. +60123456789", color = Color(0xFF475569), fontSize = 11.sp) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = Color(0xFF047857),
                                    unfocusedBorderColor = Color(0xFF1E293B),
                                    cursorColor = Color(0xFF10B981),
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White,
                                ),
                            )
                        }
                    }

                    // Save as default checkbox
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp)
                            .clickable { saveDefault = !saveDefault },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Both the row and the checkbox toggle the same state, so a tap on the
                        // label or on the box flips it.
                        Checkbox(
                            checked = saveDefault,
                            onCheckedChange = { saveDefault = it },
                            colors = CheckboxDefaults.colors(
                                checkedColor = Color(0xFF047857),
                                checkmarkColor = Color.White,
                                uncheckedColor = Color(0xFF475569)
                            ),
                            modifier = Modifier.size(18.dp)
                        )
                        // The label wording follows the selected method.
                        Text(
                            "Save as default details on my ${if (selectedMethodIndex == 0) "bank account" else "Touch 'n Go phone"}",
                            color = Color.White,
                            fontSize = 11.sp,
                        )
                    }
                }

                // Shows the latest message from either the submit button checks or
                // submitWithdrawal; it is cleared when the button checks pass.
                errorMessage?.let {
                    Text(it, color = Color(0xFFFCA5A5), fontSize = 12.sp)
                }

                // These checks run in the same order as in submitWithdrawal (minimum, balance,
                // destination), so the user sees a problem before being asked for a PIN.
                Button(
                    onClick = {
                        if (amountSen < 100) {
                            // Any amount under 100 sen stops here, including 0 from an empty or
                            // unparseable field.
                            errorMessage = "Minimum withdrawal is RM 1.00"
                            return@Button
                        }
                        if (hasInsufficientBalance) {
                            errorMessage = "Insufficient balance. Maximum available is RM ${wallet?.balanceMyr ?: "0.00"}"
                            return@Button
                        }

                        val destinationRef = if (selectedMethodIndex == 0) bankAcc.trim() else tngPhone.trim()

                        if (destinationRef.isBlank()) {
                            // Only the destination reference of the selected method is required,
                            // and it is trimmed first, so spaces alone count as blank.
                            errorMessage = if (selectedMethodIndex == 0) {
                                "Please enter your bank account number"
                            } else {
                                "Please enter your Touch 'n Go phone number"
                            }
                            return@Button
                        }

                        errorMessage = null
                        // The request itself is sent once the PIN has been entered
                        showPinDialog = true
                    },
                    enabled = !isSubmitting && !hasInsufficientBalance,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF047857),
                        contentColor = Color.White,
                    ),
                    shape = RoundedCornerShape(10.dp),
                ) {
                    // While a request is in flight, a small spinner is drawn before the label.
                    if (isSubmitting) {
                        CircularProgressIndicator(
                            color = Color.White,
                            strokeWidth = 2.dp,
                            modifier = Modifier.size(14.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    Text("Sign Pin & Request Payout", fontWeight = FontWeight.Bold)
                }
            }
        }
        // Extra space inside the sheet below the scrolling column, outside the scroll area.
        Spacer(Modifier.size(24.dp))
    }

    // The dialog is composed outside the sheet content, so it sits above the sheet while all form
    // state stays in this composable.
    if (showPinDialog) {
        // Tapping outside or pressing back hides the dialog and clears the PIN, so a reopened
        // dialog starts empty.
        Dialog(onDismissRequest = { showPinDialog = false; enteredPin = "" }) {
            Card(
                modifier = Modifier.padding(16.dp).imePadding(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF131D32)),
                border = BorderStroke(1.dp, Color(0xFF223150)),
            ) {
                // The state holders, not their values, are passed so the dialog content can write
                // to them; the call's result is then invoked with the Card's column scope as its
                // receiver.
                WithdrawPinDialogContent(
                    parsedAmount, enteredPinState, context, amountSen, hasInsufficientBalance, wallet, scope, showPinDialogState,
                    errorMessageState, selectedMethodIndexState, bankAccState, tngPhoneState, bankNameState,
                    accountHolderNameState, isSubmittingState, saveDefaultState, completedReceiptState,
                )(this)
            }
        }
    }
}

/**
 * Lays out one label and value pair of the receipt, pushed to opposite edges of the row.
 */
@Composable
private fun WithdrawRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = Color(0xFF94A3B8), fontSize = 12.sp)
        Text(value, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Validates the amount and destination read from the given holders, then sends the withdrawal
 * request on scope and writes progress, errors and the receipt back into those holders. Each
 * failed check sets errorMessage and returns before isSubmitting is touched, and none of them
 * closes the PIN dialog.
 */
internal fun submitWithdrawal(
    amountSen: Long,
    isInsufficientBalance: Boolean,
    wallet: P2pWallet?,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    showPinDialog: MutableState<Boolean>,
    selectedMethodIndex: MutableIntState,
    bankAccount: MutableState<String>,
    tngPhone: MutableState<String>,
    bankName: MutableState<String>,
    accountHolderName: MutableState<String>,
    context: Context,
    isSubmitting: MutableState<Boolean>,
    saveProfile: MutableState<Boolean>,
    completedReceipt: MutableState<P2pApiClient.WithdrawalReceipt?>,
    pin: String,
) {
    // Repeated here so the function keeps its own rules for any caller: 99 sen is rejected and 100
    // sen passes.
    if (amountSen < 100) {
        errorMessage.value = "Minimum withdrawal is RM 1.00"
        return
    }
    // The flag is taken as given; the wallet is read again only to show its balance in the
    // message.
    if (isInsufficientBalance) {
        errorMessage.value = "Insufficient balance. Maximum available is RM ${wallet?.balanceMyr ?: "0.00"}"
        return
    }

    // destinationType, destinationRef and destinationLabel all follow the same selectedMethodIndex.
    // Index 0 means bank and any other value means Touch 'n Go.
    val destinationType = if (selectedMethodIndex.value == 0) "bank" else "tng"
    val destinationRef = (if (selectedMethodIndex.value == 0) bankAccount.value else tngPhone.value).trim()
    // For bank the label joins bank name and holder name, so two empty values give just a spaced
    // dash; for the eWallet it wraps the trimmed phone number in the method name.
    val destinationLabel = if (selectedMethodIndex.value == 0) {
        "${bankName.value.trim()} - ${accountHolderName.value.trim()}"
    } else {
        "Touch 'n Go eWallet (${tngPhone.value.trim()})"
    }

    // The label is built before this check but is used only once the destination is known to be
    // non-blank.
    if (destinationRef.isBlank()) {
        errorMessage.value = if (selectedMethodIndex.value == 0) {
            "Please enter your bank account number"
        } else {
            "Please enter your Touch 'n Go phone number"
        }
        return
    }

    // Set before launching so the submit button is disabled at once, before the request starts.
    isSubmitting.value = true
    errorMessage.value = null
    // The function returns right after launching; everything in this block runs later in the
    // coroutine.
    scope.launch {
        // Bank name and holder name are sent only for a bank payout and are null for the eWallet;
        // saveProfile is read when the coroutine runs.
        val result = P2pApiClient.requestWithdrawal(
            context,
            amountSen,
            destinationType,
            destinationRef,
            destinationLabel,
            "Personal Wallet Payout",
            pin,
            saveProfile.value,
            if (selectedMethodIndex.value == 0) bankName.value.trim() else null,
            if (selectedMethodIndex.value == 0) accountHolderName.value.trim() else null,
        )
        result
            .onSuccess { receipt ->
                isSubmitting.value = false
                // The PIN is saved only once the server has accepted it.
                TerminalConfig.setSavedPin(context, pin)
                // Only this branch closes the PIN dialog; after a failure it stays open with
                // isSubmitting reset.
                showPinDialog.value = false
                playPaymentChime(context)
                vibratePayment(context)

                // Setting the receipt last switches the sheet to the confirmation card.
                completedReceipt.value = receipt
            }
            .onFailure {
                isSubmitting.value = false
                // A failure without a message falls back to a generic text, and the PIN is not
                // saved on this path.
                errorMessage.value = it.message ?: "Withdrawal request failed"
            }
    }
}
