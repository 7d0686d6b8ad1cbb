package space.zenlelin.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material.icons.filled.SouthWest
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.ui.theme.FintechColors

/** Leading direction badge of a log row: green arrow in for payments received, neutral out. */
@Composable
internal fun LogDirectionBadge(isIncoming: Boolean, colors: FintechColors) {
    // Background, arrow, description and tint all follow isIncoming alone, so they always agree.
    // The 18dp icon sits centred in the 36dp circle.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(if (isIncoming) colors.successSoft else colors.surfaceHighlight),
        contentAlignment = Alignment.Center,
    ) {
        // The description gives screen readers the direction that the arrow shows only visually.
        Icon(
            if (isIncoming) Icons.Default.SouthWest else Icons.Default.NorthEast,
            contentDescription = if (isIncoming) "Incoming" else "Outgoing",
            modifier = Modifier.size(18.dp),
            tint = if (isIncoming) colors.successText else colors.textSecondary,
        )
    }
}
