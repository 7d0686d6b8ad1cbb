package space.zenlelin.terminal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import space.zenlelin.terminal.ui.theme.FintechColors

/**
 * Close icon shown in the log detail bottom sheet.
 */
class LogDetailCloseIcon(private val colors: FintechColors) {
    @Composable
    fun Content() {
        // The text "Close" is what screen readers announce for this icon.
        Icon(Icons.Default.Close, contentDescription = "Close", tint = colors.textSecondary)
    }
}
