/*
 * Builds a lazy-list item lambda that shows ClearedBalanceCard, sending its primary click to the
 * send callback and its secondary click to receive.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun ClearedBalanceItemContent(
    summary: ClearedBalanceSummary,
    onNavigateToSend: () -> Unit,
    onNavigateToReceive: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    ClearedBalanceCard(
        summary = summary,
        onPrimaryClick = onNavigateToSend,
        onSecondaryClick = onNavigateToReceive,
    )
}
