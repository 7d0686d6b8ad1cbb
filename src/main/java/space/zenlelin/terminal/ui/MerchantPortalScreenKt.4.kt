package space.zenlelin.terminal.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.components.TransactionStatusChip
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

// Admin withdrawal card: a bordered card showing the merchant, the destination and the amount,
// with a review button or a status chip depending on whether the withdrawal is pending.
@Composable
private fun AdminWithdrawalCard(
    item: WithdrawalItem,
    onDecideClick: () -> Unit
) {
    val colors = FintechTheme.colors
    // A substring match, not equality, so any status whose text contains "pending" counts as
    // pending; the check is case-sensitive, so "Pending" does not match.
    val isPending = item.status.contains("pending")

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = FintechShapes.card,
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        border = BorderStroke(1.dp, if (isPending) colors.warning else colors.border)
    ) {
        Column(modifier = Modifier.padding(FintechSpacing.md)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    // Falls back from name to email to a fixed label, so the header is never blank
                    // when either field is null.
                    Text(
                        text = item.merchantName ?: item.merchantEmail ?: "Merchant",
                        style = FintechTypographyStyles.body.copy(fontWeight = FontWeight.Bold, color = colors.textPrimary)
                    )
                    Text(
                        text = item.reference,
                        style = FintechTypographyStyles.metadata.copy(color = colors.textSecondary, fontFamily = FontFamily.Monospace)
                    )
                }
                // The amount is interpolated as is, with no rounding or formatting, so it shows
                // exactly as amountMyr renders to text.
                Text(
                    text = "RM ${item.amountMyr}",
                    style = FintechTypographyStyles.transactionAmount.copy(fontWeight = FontWeight.Black, color = colors.success)
                )
            }

            Spacer(modifier = Modifier.height(FintechSpacing.standard))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = item.destinationLabel ?: "Payout Destination",
                        style = FintechTypographyStyles.label.copy(color = colors.textSecondary)
                    )
                    // Prefers the full bank account over the masked destination; when both are
                    // null an empty line is still laid out, keeping the row height steady.
                    Text(
                        text = item.bankAccount ?: item.destinationMasked ?: "",
                        style = FintechTypographyStyles.metadata.copy(color = colors.textMuted, fontFamily = FontFamily.Monospace)
                    )
                }

                // Pending items get the review button and every other status gets the chip, so a
                // reviewed withdrawal never offers onDecideClick again from this card.
                if (isPending) {
                    PrimaryButton(
                        text = "Review",
                        onClick = onDecideClick,
                        modifier = Modifier.height(38.dp)
                    )
                } else {
                    TransactionStatusChip(status = item.status)
                }
            }
        }
    }
}
