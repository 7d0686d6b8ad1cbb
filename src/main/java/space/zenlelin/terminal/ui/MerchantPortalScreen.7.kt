package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlin.text.takeLast
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.components.DestructiveButton
import space.zenlelin.terminal.ui.components.FintechFilterChip
import space.zenlelin.terminal.ui.components.FintechTextButton
import space.zenlelin.terminal.ui.components.FintechTextField
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

/**
 * Modal for approving or rejecting one withdrawal. The result goes out only through
 * onSubmitDecision. Dismissing or cancelling sends no decision.
 */
@Composable
private fun AdminDecisionDialog(
    item: WithdrawalItem,
    onDismiss: () -> Unit,
    onSubmitDecision: (decision: String, payoutRef: String?, rejectReason: String?) -> Unit
) {
    val colors = FintechTheme.colors
    // The decision is a plain string. The chips, the field switch and the confirm button all
    // compare against these exact literals, so they must stay in step.
    var decision by remember { mutableStateOf("approve") } // "approve" or "reject"
    // The default reference is "TRF-" plus the last six digits of the current epoch millis, e.g.
    // 1700000123456 gives "TRF-123456". remember keeps it stable across recompositions, and a new
    // one is drawn each time the dialog enters composition.
    var payoutRef by remember { mutableStateOf("TRF-" + System.currentTimeMillis().toString().takeLast(6)) }
    var reason by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.surface,
        title = {
            Text(
                text = "Review Withdrawal ${item.reference}",
                style = FintechTypographyStyles.sectionHeading.copy(color = colors.textPrimary, fontWeight = FontWeight.Bold)
            )
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // When merchantName is null, the merchant's email is shown instead.
                Text(
                    text = "Merchant: ${item.merchantName ?: item.merchantEmail}",
                    style = FintechTypographyStyles.body.copy(color = colors.textSecondary)
                )
                Text(
                    text = "Amount: RM ${item.amountMyr}",
                    style = FintechTypographyStyles.transactionAmount.copy(color = colors.success, fontWeight = FontWeight.Bold)
                )
                Text(
                    text = "Destination: ${item.destinationLabel} (${item.bankAccount})",
                    style = FintechTypographyStyles.metadata.copy(color = colors.textSecondary)
                )
                Spacer(Modifier.height(FintechSpacing.md))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(FintechSpacing.standard),
                    verticalAlignment = Alignment.Top
                ) {
                    FintechFilterChip(
                        selected = decision == "approve",
                        onClick = { decision = "approve" },
                        label = "Approve & Pay"
                    )
                    FintechFilterChip(
                        selected = decision == "reject",
                        onClick = { decision = "reject" },
                        label = "Reject"
                    )
                }
                Spacer(Modifier.height(FintechSpacing.component))

                // Both payoutRef and reason stay in state while the chips are toggled, so
                // switching back shows the earlier text again.
                if (decision == "approve") {
                    FintechTextField(
                        value = payoutRef,
                        onValueChange = { payoutRef = it },
                        label = "Payout Reference / Receipt ID",
                        placeholder = "TRF-889102",
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    FintechTextField(
                        value = reason,
                        onValueChange = { reason = it },
                        label = "Rejection Reason",
                        placeholder = "Incorrect account details",
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        },
        confirmButton = {
            if (decision == "approve") {
                // Both payoutRef and reason are always passed as non-null strings, whatever the
                // decision. The receiver has to use decision to know which one applies, and either
                // may be empty.
                PrimaryButton(
                    text = "Confirm Payout",
                    onClick = { onSubmitDecision(decision, payoutRef, reason) }
                )
            } else {
                // Reject sends the same argument set as approve. Only the button style and label
                // differ.
                DestructiveButton(
                    text = "Confirm Reject",
                    onClick = { onSubmitDecision(decision, payoutRef, reason) }
                )
            }
        },
        dismissButton = {
            FintechTextButton(text = "Cancel", onClick = onDismiss)
        }
    )
}
