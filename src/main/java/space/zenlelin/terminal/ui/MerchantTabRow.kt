/*
 * Renders a two-tab switcher between withdrawals and payments, with each label showing how many
 * items its list holds. The caller owns the selected index and hears of clicks through
 * onSelectTab, so the row never changes the selection by itself.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.theme.FintechColors
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing

/**
 * selectedTab 0 marks Withdrawals and 1 marks Payments. Any other value leaves both tabs
 * unselected.
 */
@Composable
internal fun MerchantTabRow(
    colors: FintechColors,
    selectedTab: Int,
    withdrawals: List<WithdrawalItem>,
    payments: List<MerchantPayment>,
    onSelectTab: (Int) -> Unit,
) {
    // Clipping comes before the background so the fill stays inside the card shape. Padding comes
    // after it, so the tabs sit inset within the filled area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(FintechShapes.card)
            .background(colors.surface)
            .padding(FintechSpacing.compact),
        horizontalArrangement = Arrangement.spacedBy(FintechSpacing.compact),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the width that is left after the compact gap, giving each tab half
        // of it.
        ActivityTab(
            label = "Withdrawals (${withdrawals.size})",
            selected = selectedTab == 0,
            onClick = { onSelectTab(0) },
            modifier = Modifier.weight(1f),
        )
        ActivityTab(
            label = "Payments (${payments.size})",
            selected = selectedTab == 1,
            onClick = { onSelectTab(1) },
            modifier = Modifier.weight(1f),
        )
    }
}
