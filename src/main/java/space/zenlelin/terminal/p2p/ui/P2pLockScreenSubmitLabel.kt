/*
 * Draws the content of the forgot-PIN submit button: a small white spinner while a reset is
 * running, otherwise the bold "Reset & Unlock" label.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.P2pLockScreenSubmitLabel(isForgotSubmitting: MutableState<Boolean>) {
    // The spinner shows while this is true; forgotPinReset sets it back to false once the reset
    // call returns, which brings the label back.
    if (isForgotSubmitting.value) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text("Reset & Unlock", color = Color.White, fontWeight = FontWeight.Bold)
    }
}
