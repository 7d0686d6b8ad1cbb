package space.zenlelin.terminal

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.ui.theme.FintechColors

/**
 * Account icon shown on the gateway settings screen.
 */
class GatewayAccountIcon(private val colors: FintechColors) {
    @Composable
    fun Content() {
        // No content description, so screen readers skip this purely decorative icon.
        Icon(Icons.Default.AccountCircle, contentDescription = null,
            modifier = Modifier.size(18.dp), tint = colors.primary)
    }
}
