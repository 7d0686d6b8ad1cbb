package space.zenlelin.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

// Tab chip: elevated background and bold text while selected.
@Composable
fun ActivityTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = FintechTheme.colors
    Box(
        modifier = modifier
            .clip(FintechShapes.chipSmall)
            .background(if (selected) colors.surfaceElevated else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = FintechSpacing.compact + 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = FintechTypographyStyles.body.copy(
                color = if (selected) colors.textPrimary else colors.textSecondary,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                fontSize = 13.sp,
            ),
        )
    }
}

/**
 * Unused parameters: title and highlighted are accepted but never read in this body.
 */
@Composable
private fun OwnerPortalContent(
    title: String,
    withdrawals: List<WithdrawalItem>,
    highlighted: Boolean,
    onItemClick: (WithdrawalItem) -> Unit,
    onHeaderClick: () -> Unit,
) {
    val colors = FintechTheme.colors

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(FintechSpacing.md),
        verticalArrangement = Arrangement.spacedBy(FintechSpacing.md),
    ) {
        item {
            PortalHeader(colors, withdrawals, onHeaderClick)
        }
        item { PortalFooter() }
        // Order here sets display order: header, then the footer, then either the empty state or
        // the rows, so the footer sits above the list rather than below it.
        if (withdrawals.isEmpty()) {
            item { EmptyWithdrawals() }
        } else {
            // Items carry no key, so rows are identified by position; inserting or removing a
            // withdrawal shifts the saved state of every row after it.
            items(withdrawals) { withdrawal ->
                WithdrawalRow(withdrawal, onItemClick)
            }
        }
    }
}
