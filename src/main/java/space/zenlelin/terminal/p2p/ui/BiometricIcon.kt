/*
 * Draws a 22 dp fingerprint icon from the app's drawable resources, tinted the same light blue as
 * the sheet's processing spinner.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.R

@Composable
internal fun BiometricIcon() {
    // The tint colour replaces the drawable's own colours.
    Icon(
        painterResource(id = R.drawable.ic_fingerprint),
        contentDescription = "Biometric",
        modifier = Modifier.size(22.dp),
        tint = Color(0xFF38BDF8),
    )
}
