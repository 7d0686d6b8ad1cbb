/*
 * Draws a "Purge" text button in the theme's danger color. Its click wipes every stored log
 * through TerminalRepository, then sets the shared showConfirmClear flag to false, then shows a
 * short toast. The flag is held by the caller, so the button only writes it.
 */
package space.zenlelin.terminal.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.data.TerminalRepository
import space.zenlelin.terminal.ui.theme.FintechColors

internal class PurgeLogsConfirmButton(
        @JvmField val context: Context,
        @JvmField val showConfirmClear: MutableState<Boolean>,
        @JvmField val colors: FintechColors
) {
    @Composable
    operator fun invoke() {
        // clearAll is called first, so the flag is reset and the toast shown only after that call
        // returns.
        androidx.compose.material3.TextButton(onClick = {
            TerminalRepository.clearAll(context)
            showConfirmClear.value = false
            android.widget.Toast.makeText(
                    context,
                    "All logs purged",
                    android.widget.Toast.LENGTH_SHORT
            ).show()
        }
        ) {
            androidx.compose.material3.Text("Purge", color = colors.danger)
        }
    }
}
