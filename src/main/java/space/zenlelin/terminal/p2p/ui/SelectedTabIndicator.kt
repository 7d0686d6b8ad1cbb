/*
 * Draws a colored secondary indicator offset to the position of the tab whose index the shared int
 * state holds.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Indicator drawn under the currently selected tab. */
@Composable
internal fun SelectedTabIndicator(
    tabPositions: List<TabPosition>,
    selectedTabIndex: MutableIntState,
) {
    with(TabRowDefaults) {
        // tabPositions must have an entry at the selected index, or this lookup throws
        // IndexOutOfBoundsException.
        SecondaryIndicator(
            modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex.intValue]),
            color = Color(4281908728L),
        )
    }
}
