/*
 * Bold white "Save PIN" label at the default font size, callable only inside a row such as a
 * button's content.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.SavePinText() {
    Text("Save PIN", color = Color.White, fontWeight = FontWeight.Bold)
}
