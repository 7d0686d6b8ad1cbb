/*
 * Draws the sign-out glyph at 18dp in the theme's danger colour, the same size as the refresh
 * icon. It has no click handling of its own, so any action must come from the element that wraps
 * it.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.ui.theme.FintechColors

@Composable
fun MerchantTopHeaderSignOutIcon(colors: FintechColors) {
    Icon(
        imageVector = Icons.Default.ExitToApp,
        contentDescription = "Sign Out",
        modifier = Modifier.size(18.dp),
        tint = colors.danger
    )
}
