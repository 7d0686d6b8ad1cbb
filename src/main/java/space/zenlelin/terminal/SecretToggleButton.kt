package space.zenlelin.terminal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.ui.components.FintechTextButton

/**
 * SHOW/HIDE toggle button for the secret field.
 */
class SecretToggleButton(private val showSecret: MutableState<Boolean>) {
    @Composable
    fun Content() {
        // Each tap flips visibility; the label names the action the tap will perform.
        FintechTextButton(if (showSecret.value) "HIDE" else "SHOW", { showSecret.value = !showSecret.value })
    }
}
