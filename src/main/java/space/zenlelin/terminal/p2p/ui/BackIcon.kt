/*
 * Draws a white 20 dp back-arrow icon. The auto-mirrored arrow flips direction under a
 * right-to-left layout.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun BackIcon() {
    // Accessibility services announce the icon by its "Back" content description.
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(20.dp),
        tint = Color.White,
    )
}
