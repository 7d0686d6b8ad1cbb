/*
 * Wraps OffsetSlotHeatmapCard in a lazy-list item lambda that captures the given activePools list.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun OffsetSlotHeatmapItemContent(
    activePools: List<OffsetSlotPool>,
): @Composable LazyItemScope.() -> Unit = {
    OffsetSlotHeatmapCard(activePools)
}
