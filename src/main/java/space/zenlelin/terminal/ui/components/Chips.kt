/*
 * Renders two kinds of small rounded, bordered chip rows: one maps a free-form status string to a
 * color scheme and an icon and shows the status with its first letter capitalized, and the other
 * is a clickable filter toggle whose colors and font weight follow a selected flag. Both read
 * colors from FintechTheme.colors and use FintechShapes.chip for both the clip and the border, so
 * the fill and the outline share one shape. Neither keeps state; the caller owns the status text,
 * the selected flag and the click action.
 */
package space.zenlelin.terminal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles
import space.zenlelin.terminal.ui.theme.pressScale

// ─── Transaction Status Chip ──────────────────────────────────────────────────

@Composable
fun TransactionStatusChip(
    status: String,
    modifier: Modifier = Modifier
) {
    val colors = FintechTheme.colors
    // Lowercasing and trimming lets "  Paid " and "PAID" reach the same branch; the label is built
    // from this normalized text, so the original casing is not shown.
    val normalizedStatus = status.lowercase().trim()

    // Each branch yields the background, foreground, border and icon in that order; any unlisted
    // string, including an empty one, falls to the else branch with a warning icon.
    val (bgColor, fgColor, borderColor, icon) = when (normalizedStatus) {
        "success", "completed", "received", "delivered", "paid", "approved", "settled" ->
            Quad(colors.successBgSoft, colors.successText, colors.successDim, Icons.Default.Check)
        "awaiting", "pending", "processing", "pending_review" ->
            Quad(colors.warningDim.copy(alpha = 0.5f), colors.warningText, colors.warningDim, Icons.Default.Refresh)
        "expired", "failed", "rejected" ->
            Quad(colors.dangerDim.copy(alpha = 0.5f), colors.dangerText, colors.dangerDim, Icons.Default.Clear)
        "cancelled" ->
            Quad(colors.surfaceElevated, colors.textMuted, colors.border, Icons.Default.Clear)
        "whatsapp" ->
            Quad(colors.whatsappBg, colors.whatsapp, colors.whatsappBorder, Icons.Default.Check)
        else ->
            Quad(colors.surfaceElevated, colors.textSecondary, colors.border, Icons.Default.Warning)
    }

    // Only the first character is capitalized, so "pending_review" becomes "Pending_review" with
    // its underscore kept; the empty check is needed because substring(0, 1) throws on an empty
    // string.
    val statusLabel = if (normalizedStatus.isEmpty()) normalizedStatus else normalizedStatus.substring(0, 1).uppercase() + normalizedStatus.substring(1)

    // Clip comes before background so the fill takes the chip shape, and padding comes last so the
    // content sits inside the border.
    Row(
        modifier = modifier
            .clip(FintechShapes.chip)
            .background(bgColor)
            .border(1.dp, borderColor, FintechShapes.chip)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription marks the icon as decorative; the label text carries the
        // meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = fgColor
        )
        Spacer(modifier = Modifier.width(FintechSpacing.compact))
        Text(
            text = statusLabel,
            style = FintechTypographyStyles.metadata.copy(
                color = fgColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

// ─── Filter Chip ──────────────────────────────────────────────────────────────

@Composable
fun FintechFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    color: Color = FintechTheme.colors.primary
) {
    val colors = FintechTheme.colors
    // When selected, the accent color is used at 15% alpha for the fill and at full strength for
    // the border and text; when not selected, the theme surface, border and secondary text colors
    // are used.
    val bgColor = if (selected) color.copy(alpha = 0.15f) else colors.surface
    val borderColor = if (selected) color else colors.border
    val textColor = if (selected) color else colors.textSecondary

    // Because clickable follows clip, the click ripple stays within the chip shape; because
    // padding comes after it, the padded area is part of the touch target.
    Row(
        modifier = modifier
            .clip(FintechShapes.chip)
            .background(bgColor)
            .border(1.dp, borderColor, FintechShapes.chip)
            .pressScale()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 6 dp spacer is added only together with the icon, so a chip without an icon has no
        // leading gap.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = textColor
            )
            Spacer(modifier = Modifier.width(6.dp))
        }
        // Selection is shown by weight as well as color: Bold when selected, Medium otherwise.
        Text(
            text = label,
            style = FintechTypographyStyles.label.copy(
                color = textColor,
                fontSize = 12.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
        )
    }
}
