/*
 * Renders a "Cancel" label in the theme's secondary text color; the RowScope parameter is unused
 * and only gives the call a row-scoped shape.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import space.zenlelin.terminal.ui.theme.FintechColors

internal class PurgeLogsCancelLabel(
        @JvmField val colors: FintechColors
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        androidx.compose.material3.Text("Cancel", color = colors.textSecondary)
    }
}
