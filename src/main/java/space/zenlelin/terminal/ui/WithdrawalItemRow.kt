/*
 * Builds a lazy-list item body that draws the withdrawal at the given index with WithdrawalCard.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import space.zenlelin.terminal.merchant.WithdrawalItem

internal fun WithdrawalItemRow(
    items: List<WithdrawalItem>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    WithdrawalCard(items[index])
}
