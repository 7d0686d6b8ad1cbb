/*
 * Places a share icon and a "Share Receipt" label side by side in light grey, for use as the
 * content of a row such as a button.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ShareReceiptContent() {
    Icon(
        Icons.Default.Share,
        contentDescription = "Share",
        modifier = Modifier.size(18.dp),
        tint = Color.LightGray,
    )
    // The 8 dp spacer separates icon from text. Since the parent is a row, only its width matters.
    Spacer(modifier = Modifier.width(8.dp))
    Text("Share Receipt", color = Color.LightGray, fontWeight = FontWeight.SemiBold)
}
