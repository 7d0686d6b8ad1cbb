/*
 * Grey "Cancel" label. Its RowScope receiver means it can only be called from row content such as
 * a button body.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.CancelText() {
    Text("Cancel", color = Color(0xFF94A3B8))
}
