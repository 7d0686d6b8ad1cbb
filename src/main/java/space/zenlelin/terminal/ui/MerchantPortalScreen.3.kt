package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.merchant.MerchantBalance
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

@Composable
private fun MerchantPortalContent(
    title: String,
    balance: MerchantBalance?,
    withdrawals: List<WithdrawalItem>,
    payments: List<MerchantPayment>,
    selectedTab: Int,
    isLoading: Boolean,
    onWithdraw: () -> Unit,
    onTabSelected: (Int) -> Unit,
    onAddFunds: () -> Unit,
    onRefresh: () -> Unit,
    onLogout: () -> Unit
) {
    val colors = FintechTheme.colors

    // Sen are hundredths of a ringgit, so 12345 sen becomes 123.45; a null balance shows as 0.0
    // rather than hiding the header.
    val availableRm = (balance?.availableSen ?: 0) / 100.0
    // Only shown when part of the balance is held back
    val reservedRm = if ((balance?.reservedSen ?: 0) > 0) {
        "RM ${balance?.reservedMyr} pending / reserved funds"
    } else {
        null
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(FintechSpacing.md),
        verticalArrangement = Arrangement.spacedBy(FintechSpacing.md)
    ) {
        item {
            MerchantPortalHeader(
                balanceMalaysia = availableRm,
                isLoading = isLoading,
                onAddFunds = onAddFunds,
                reservedText = reservedRm,
                onLogout = onLogout,
                colors = colors,
                onWithdraw = onWithdraw,
                onRefresh = onRefresh
            )
        }
        item {
            MerchantPortalBalance(colors, balance)
        }
        item {
            MerchantPortalTabs(colors, withdrawals, selectedTab, onTabSelected, payments)
        }

        // Withdrawal History
        if (selectedTab == 0) {
            // An empty list still emits one item, so the section never collapses to nothing under
            // the tabs.
            if (withdrawals.isEmpty()) {
                item { EmptyWithdrawalsMessage() }
            } else {
                // Rows are keyed by position only, so reordering the list rebinds rows to
                // different entries.
                items(withdrawals.size) { index ->
                    val item = withdrawals[index]
                    WithdrawalRow(item)
                }
            }
        } else {
            if (payments.isEmpty()) {
                item { EmptyPaymentsMessage() }
            } else {
                items(payments.size) { index ->
                    val item = payments[index]
                    PaymentRow(item)
                }
            }
        }
    }
}



/**
 * Shows a small secondary label over a bold amount. The caller picks the amount colour, while the
 * label always uses textSecondary.
 */
@Composable
private fun BalanceBreakdown(
    label: String,
    value: String,
    color: Color,
    alignEnd: Boolean = false
) {
    val colors = FintechTheme.colors

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start
    ) {
        Text(
            text = label,
            style = FintechTypographyStyles.label.copy(
                color = colors.textSecondary,
                fontSize = 11.sp
            )
        )

        Spacer(Modifier.height(FintechSpacing.compact))

        Text(
            text = value,
            style = FintechTypographyStyles.transactionAmount.copy(
                color = color,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
