/*
 * Draws the merchant balance as a full-width card with the theme's surface color, the shared card
 * shape and a 1dp border in the theme's border color.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.merchant.MerchantBalance
import space.zenlelin.terminal.ui.theme.FintechColors
import space.zenlelin.terminal.ui.theme.FintechShapes

@Composable
internal fun MerchantBalanceCard(colors: FintechColors, balance: MerchantBalance) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = FintechShapes.card,
        colors = CardDefaults.cardColors(
            containerColor = colors.surface,
        ),
        border = BorderStroke(1.dp, colors.border),
    ) {
        // The card supplies only the frame; MerchantBalanceCardContent lays out the balance itself
        // and gets the same palette.
        MerchantBalanceCardContent(balance, colors)
    }
}
