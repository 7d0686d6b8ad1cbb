/*
 * Bold white 16 sp "Done" label. Its RowScope receiver means callers must invoke it inside a row,
 * such as button content.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.DoneText() {
    Text("Done", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
