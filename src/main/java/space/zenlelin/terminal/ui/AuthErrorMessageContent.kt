/*
 * Renders the error banner shown inside an animated visibility block. The banner is a top gap
 * followed by a rounded, bordered row that holds a warning icon and the current error text. The
 * instance only reads the shared error state. Whoever owns that state decides when the banner is
 * visible and what it says.
 */
package space.zenlelin.terminal.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AuthErrorMessageContent(
    private val errorMessage: MutableState<String?>
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override operator fun invoke(scope: AnimatedVisibilityScope) {
        // The gap is part of the animated content, so it enters and leaves together with the
        // banner.
        Spacer(modifier = Modifier.height(12.dp))
        // Modifier order matters here. Clipping before the background keeps the fill inside the
        // rounded corners, the border reuses the same shape, and padding applied last insets the
        // icon and text inside the border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF450A0A))
                .border(1.dp, Color(0xFFEF4444), RoundedCornerShape(10.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color(0xFFF87171)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // A null message yields empty text rather than failing, so the row can still be drawn
            // if the state is cleared.
            Text(
                text = errorMessage.value ?: "",
                color = Color(0xFFFECACA),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
