/*
 * Three stateless Compose functions draw placeholder UI for when a screen has no normal content:
 * an empty-data card, an error card with a retry button, and an animated offline banner. The two
 * cards follow one layout: a full-width rounded card with a border, then a 56dp circular badge
 * holding a 28dp icon, a centered heading, a centered detail line and a button. Colors are read
 * from FintechTheme.colors at composition, and spacing, shapes and text styles come from the
 * Fintech theme objects. No state is kept here, so callers decide what to show and supply the
 * callbacks.
 */
package space.zenlelin.terminal.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

/**
 * The description parameter defaults to message, so callers can pass the body text under either
 * name.
 */
@Composable
fun EmptyState(
    title: String,
    message: String = "",
    description: String = message,
    modifier: Modifier = Modifier,
    icon: ImageVector = Icons.Default.Info,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val colors = FintechTheme.colors
    // ifBlank covers a caller who passes a blank description next to a real message. For example,
    // message "No trades yet" with description "" gives detail "No trades yet". If both are blank,
    // detail is blank and the check below skips the text and its spacer.
    val detail = description.ifBlank { message }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(FintechShapes.card)
            .background(colors.surface)
            .border(1.dp, colors.border, FintechShapes.card)
            .padding(FintechSpacing.section),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The badge is decorative, and its icon has a null contentDescription so screen readers
        // skip it while the title carries the meaning.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(colors.surfaceElevated),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colors.textSecondary,
            )
        }
        Spacer(Modifier.height(FintechSpacing.md))
        Text(
            text = title,
            style = FintechTypographyStyles.sectionHeading.copy(
                color = colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
            ),
            textAlign = TextAlign.Center,
        )
        if (detail.isNotBlank()) {
            Spacer(Modifier.height(FintechSpacing.compact))
            // fillMaxWidth(0.85f) limits the detail to 85% of the card's inner width, so it wraps
            // narrower than the heading.
            Text(
                text = detail,
                modifier = Modifier.fillMaxWidth(0.85f),
                style = FintechTypographyStyles.body.copy(color = colors.textSecondary),
                textAlign = TextAlign.Center,
            )
        }
        // The button appears only when both a label and a callback are given. The null checks
        // smart-cast both values so they can be passed as non-null. isNullOrEmpty is used, so a
        // label made only of spaces still shows a button.
        if (!actionLabel.isNullOrEmpty() && onAction != null) {
            Spacer(Modifier.height(FintechSpacing.md))
            PrimaryButton(actionLabel, onAction)
        }
    }
}

/**
 * onRetry has no default, so this card always has a retry button. detail defaults to message, and
 * unlike EmptyState the detail text and its spacer are drawn even when detail is blank.
 */
@Composable
fun ErrorState(
    title: String = "Unable to load data",
    message: String = "A temporary connection issue occurred. Please check your network and try again.",
    detail: String = message,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = FintechTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(FintechShapes.card)
            .background(colors.surface)
            .border(1.dp, colors.dangerDim, FintechShapes.card)
            .padding(FintechSpacing.section),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // dangerDim is used for both the card border and the badge fill, so the two match.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(colors.dangerDim),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colors.danger,
            )
        }
        Spacer(Modifier.height(FintechSpacing.md))
        Text(
            text = title,
            style = FintechTypographyStyles.sectionHeading.copy(
                color = colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
            ),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(FintechSpacing.compact))
        Text(
            text = detail,
            modifier = Modifier.fillMaxWidth(0.9f),
            style = FintechTypographyStyles.body.copy(color = colors.textSecondary),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(FintechSpacing.md))
        // The label is fixed to "Try Again", and the trailing lambda passes the refresh icon as
        // the button's extra content.
        SecondaryButton("Try Again", onRetry) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
            )
        }
    }
}

@Composable
fun OfflineBanner(
    visible: Boolean,
    modifier: Modifier = Modifier,
    message: String = "You are currently offline. Showing cached financial data.",
) {
    val colors = FintechTheme.colors
    // The banner stays in composition while visible changes, and AnimatedVisibility expands or
    // shrinks it vertically so the content below slides instead of jumping.
    AnimatedVisibility(
        visible = visible,
        enter = expandVertically(),
        exit = shrinkVertically(),
    ) {
        // The caller's modifier is applied to the inner Row, not to AnimatedVisibility, so it only
        // affects the banner while it is shown.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .background(colors.warningDim)
                .padding(
                    horizontal = FintechSpacing.screenHorizontal,
                    vertical = FintechSpacing.compact,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 16dp icon is sized to sit beside the smaller metadata text style used for the
            // message.
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.warningText,
            )
            Spacer(Modifier.width(FintechSpacing.standard))
            Text(
                text = message,
                style = FintechTypographyStyles.metadata.copy(
                    color = colors.warningText,
                    fontWeight = FontWeight.Medium,
                ),
            )
        }
    }
}
