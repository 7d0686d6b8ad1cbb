/*
 * Bold white 15 sp "Try Again" label, matching the Continue label's style. Its RowScope receiver
 * means it must be called inside a row.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.TryAgainText() {
    Text(
        "Try Again",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
}
