/*
 * Renders an icon button that flips a caller-owned Boolean state and shows the eye icon matching
 * its current value.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.R

@Composable
fun PasswordVisibilityToggle(
    passwordVisible: MutableState<Boolean>
) {
    // Writing the shared MutableState triggers recomposition of this button and of any other
    // composable that reads the same state.
    IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
        // True picks ic_visibility and false picks ic_visibility_off, drawn at 18dp with a fixed
        // grey tint.
        Icon(
            painter = painterResource(if (passwordVisible.value) R.drawable.ic_visibility else R.drawable.ic_visibility_off),
            contentDescription = "Toggle password",
            modifier = Modifier.size(18.dp),
            tint = Color(0xFF94A3B8)
        )
    }
}
