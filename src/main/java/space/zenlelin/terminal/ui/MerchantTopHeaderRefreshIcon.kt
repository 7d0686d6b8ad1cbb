/*
 * Fills the header's refresh slot with a 16dp spinner in the primary colour while isLoading is
 * true, and with an 18dp refresh icon tinted textSecondary otherwise.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.ui.theme.FintechColors

@Composable
fun MerchantTopHeaderRefreshIcon(
    isLoading: Boolean,
    colors: FintechColors
) {
    // Because this is an if-else, only one of the two is composed at a time, and the spinner is
    // 2dp smaller than the icon.
    if (isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = colors.primary,
            strokeWidth = 2.dp
        )
    } else {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh",
            modifier = Modifier.size(18.dp),
            tint = colors.textSecondary
        )
    }
}
