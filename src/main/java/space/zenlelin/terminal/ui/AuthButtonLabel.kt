/*
 * Draws the content of the authentication submit button as a RowScope composable lambda, so an
 * instance can be passed wherever a button expects its content block. While the submitting state
 * is true it shows only a small spinner. Otherwise it shows a label chosen by the selected tab and
 * a trailing arrow, and both are dimmed when the form is not valid.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * isFormValid is a plain Boolean fixed when the instance is built. isSubmitting and selectedTab
 * are state objects read inside invoke, so recomposition picks up their changes without a new
 * instance.
 */
internal class AuthButtonLabel(
    private val isSubmitting: MutableState<Boolean>,
    private val isFormValid: Boolean,
    private val selectedTab: MutableIntState
) : @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(scope: RowScope) {
        if (isSubmitting.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            // The text and the icon use the same two-way color choice on isFormValid, so they
            // always dim and brighten together.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (selectedTab.value == 0) "Sign In to Vault" else "Register Merchant Vault",
                    color = if (isFormValid) Color.White else Color(0xFF64748B),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.width(6.dp))
                Icon(
                    Icons.AutoMirrored.Filled.ArrowForward,
                    null,
                    modifier = Modifier.size(16.dp),
                    tint = if (isFormValid) Color.White else Color(0xFF64748B)
                )
            }
        }
    }
}
