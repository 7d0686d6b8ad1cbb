package space.zenlelin.terminal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import space.zenlelin.terminal.ui.theme.FintechColors

/**
 * Clear icon shown in the filter and search bar.
 */
class FilterClearIcon(private val colors: FintechColors) {
    @Composable
    fun Content() {
        // The text "Clear" is what screen readers announce for this icon.
        Icon(Icons.Default.Clear, contentDescription = "Clear", tint = colors.textSecondary)
    }
}
