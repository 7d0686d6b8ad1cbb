/*
 * Renders a ringgit amount as a bold base figure followed by a smaller, bordered pill holding the
 * sen digits. The Int overload of SplitSenAmount converts sen to Long and delegates to the Long
 * version. That version either uses the given sen or parses the digits after the dot in the amount
 * string, then passes "RM <ringgit>" and the sen text to SplitSenCallout for drawing. No state is
 * shared between calls.
 */
package space.zenlelin.terminal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

/**
 * Premium split-sen render:
 * base amount (large & bold) + accent sen pill (clearly smaller).
 * Example: RM 120. 30
 */
@Composable
fun SplitSenCallout(
    baseAmountText: String,
    offsetSenText: String,
    modifier: Modifier = Modifier,
    alternate: Boolean = false,
    fontSize: TextUnit = 32.sp,
    baseColor: Color = FintechTheme.colors.textPrimary
) {
    val colors = FintechTheme.colors
    // With alternate set, fixed blue colours replace the theme's success colours for the pill
    // fill, border and text.
    val bgColor = if (alternate) Color(0xFF1E3A8A) else colors.successDim
    val borderColor = if (alternate) Color(0xFF2563EB) else colors.success
    val textColor = if (alternate) Color(0xFF60A5FA) else colors.successText

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Ensures exactly one trailing dot before the pill: "RM 120" becomes "RM 120.", while "RM
        // 120." is left as is.
        Text(
            text = if (baseAmountText.endsWith(".")) baseAmountText else "$baseAmountText.",
            style = FintechTypographyStyles.balanceLarge.copy(
                color = baseColor,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                fontFeatureSettings = "tnum"
            )
        )
        // Clipping before the background keeps the fill inside the rounded corners. The first
        // padding separates the pill from the dot, and the last one pads its content.
        Box(
            modifier = Modifier
                .padding(start = 2.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(bgColor)
                .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                .padding(horizontal = 7.dp, vertical = 2.dp),
            contentAlignment = Alignment.Center
        ) {
            // padStart only widens: "3" becomes "03", and "123" is left as is. The sen size is 72%
            // of the base size, so 32.sp gives 23.04.sp.
            Text(
                text = offsetSenText.padStart(2, '0'),
                style = FintechTypographyStyles.monoHeader.copy(
                    color = textColor,
                    fontSize = (fontSize.value * 0.72f).sp,
                    fontWeight = FontWeight.Black,
                    fontFeatureSettings = "tnum"
                )
            )
        }
    }
}

/**
 * Splits an amount into ringgit and sen:
 * - Preferred: provide `sen` directly.
 * - Fallback: parse minor digits from "RM xx.xx".
 */
@Composable
fun SplitSenAmount(
    amountMyr: String,
    modifier: Modifier = Modifier,
    sen: Long? = null,
    alternate: Boolean = false,
    fontSize: TextUnit = 32.sp
) {
    // Only the exact prefixes "RM" and "rm" are stripped, so "Rm 5.00" keeps its prefix in the
    // ringgit text.
    val raw = amountMyr.trim().removePrefix("RM").removePrefix("rm").trim()
    val parts = raw.split(".")
    // An empty or blank ringgit part falls back to "0", so ".50" shows as "RM 0".
    val ringgit = parts.getOrNull(0)?.takeIf { it.isNotBlank() } ?: "0"
    val baseText = "RM $ringgit"
    val senText =
        if (sen != null && sen >= 0L) {
            sen.toString().padStart(2, '0')
        } else {
            // The fraction is cut to two digits, then right-padded: "120.3" gives "30", "120.305"
            // gives "30", and no dot gives "00".
            parts.getOrNull(1)?.take(2)?.padEnd(2, '0') ?: "00"
        }
    SplitSenCallout(
        baseAmountText = baseText,
        offsetSenText = senText,
        modifier = modifier,
        alternate = alternate,
        fontSize = fontSize
    )
}

/** Overload taking Int sen. */
@Composable
fun SplitSenAmount(
    amountMyr: String,
    sen: Int?,
    modifier: Modifier = Modifier,
    alternate: Boolean = false,
    fontSize: TextUnit = 32.sp
) {
    // A null Int sen stays null, so the Long version falls back to parsing the amount string.
    SplitSenAmount(
        amountMyr = amountMyr,
        sen = sen?.toLong(),
        modifier = modifier,
        alternate = alternate,
        fontSize = fontSize
    )
}
