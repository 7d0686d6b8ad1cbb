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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.components.TransactionStatusChip
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

// ─── Withdrawal History ───────────────────────────────────────────────────────

@Composable
private fun WithdrawalCard(item: WithdrawalItem) {
    val colors = FintechTheme.colors
    // Keyed on requestedAt, so the formatter and string are rebuilt only when the timestamp
    // changes. requestedAt is used as epoch milliseconds (Date(long)); a value of 0 renders the
    // epoch in the device time zone. The output follows the device locale, e.g. "05 Mar, 14:30".
    val dateStr = remember(item.requestedAt) {
        SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).format(Date(item.requestedAt))
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = FintechShapes.card,
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        border = BorderStroke(1.dp, colors.border),
    ) {
        Column(modifier = Modifier.padding(FintechSpacing.md)) {
            // SpaceBetween pins the reference to the left edge and the status chip to the right
            // edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = item.reference,
                    style = FintechTypographyStyles.metadata.copy(
                        color = colors.textSecondary,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                    ),
                )
                TransactionStatusChip(status = item.status)
            }
            Spacer(Modifier.height(FintechSpacing.standard))
            // Bottom alignment keeps the amount and date baseline-aligned with the destination
            // lines despite their differing text sizes.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                Column {
                    // Fallback order is destinationLabel, then bankName, then the fixed "Bank
                    // Transfer", so this line is never empty.
                    Text(
                        text = item.destinationLabel ?: item.bankName ?: "Bank Transfer",
                        style = FintechTypographyStyles.body.copy(
                            color = colors.textPrimary,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                    // Unlike the label above, this falls back to an empty string, so the line can
                    // render blank when neither masked nor raw account is present; the masked form
                    // is preferred whenever it exists.
                    Text(
                        text = item.destinationMasked ?: item.bankAccount ?: "",
                        style = FintechTypographyStyles.metadata.copy(
                            color = colors.textMuted,
                            fontFamily = FontFamily.Monospace,
                        ),
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // amountMyr is interpolated with its own toString, so no grouping or fixed
                    // decimal places are applied here; any rounding must already be in the value.
                    Text(
                        text = "RM ${item.amountMyr}",
                        style = FintechTypographyStyles.transactionAmount.copy(
                            color = colors.textPrimary,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Text(
                        text = dateStr,
                        style = FintechTypographyStyles.metadata.copy(color = colors.textMuted),
                    )
                }
            }
        }
    }
}
