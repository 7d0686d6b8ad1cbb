/*
 * Declares fixed TextStyle values in two groups: sans-serif styles for interface text and
 * monospace styles for terminal-style data. Most styles request the OpenType tnum feature, so
 * every digit takes the same width and figures line up in columns without shifting as values
 * change. Only metricTabular sets a colour; the other styles leave colour unspecified, so the
 * calling context supplies it.
 */
package space.zenlelin.terminal.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Named TextStyle constants. Use these directly in composables.
 * Uses system sans-serif for UI text, FontFamily.Monospace for terminal data.
 */
object FintechTypographyStyles {

    // ── UI Typography (system sans-serif) ──────────────────────────────────

    val balanceLarge = TextStyle(
        fontSize         = 36.sp,
        fontWeight       = FontWeight.Bold,
        fontFamily       = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        letterSpacing    = (-1.0).sp,
        lineHeight       = 44.sp
    )

    /**
     * Negative letter spacing tightens the glyphs at this large size; tnum is not set, so digits
     * in titles keep proportional widths.
     */
    val screenTitle = TextStyle(
        fontSize      = 24.sp,
        fontWeight    = FontWeight.SemiBold,
        fontFamily    = FontFamily.SansSerif,
        letterSpacing = (-0.5).sp,
        lineHeight    = 32.sp
    )

    /**
     * Same weight as screenTitle, one step smaller, with lighter tightening (-0.2.sp) to suit the
     * smaller size.
     */
    val sectionHeading = TextStyle(
        fontSize      = 18.sp,
        fontWeight    = FontWeight.SemiBold,
        fontFamily    = FontFamily.SansSerif,
        letterSpacing = (-0.2).sp,
        lineHeight    = 24.sp
    )

    /**
     * tnum keeps the digits of stacked amounts aligned, for example 1,204.50 directly above 98.00.
     */
    val transactionAmount = TextStyle(
        fontSize            = 16.sp,
        fontWeight          = FontWeight.SemiBold,
        fontFamily          = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        lineHeight          = 22.sp
    )

    /**
     * The only style in this object with positive letter spacing, which slightly widens short
     * labels.
     */
    val button = TextStyle(
        fontSize      = 15.sp,
        fontWeight    = FontWeight.SemiBold,
        fontFamily    = FontFamily.SansSerif,
        letterSpacing = 0.2.sp,
        lineHeight    = 20.sp
    )

    /**
     * No letter spacing or font features are set, so the font's own spacing and proportional
     * figures apply.
     */
    val body = TextStyle(
        fontSize   = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 20.sp
    )

    /**
     * One size below body, but with tnum, so any digits it contains take tabular widths.
     */
    val label = TextStyle(
        fontSize            = 13.sp,
        fontWeight          = FontWeight.Normal,
        fontFamily          = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        lineHeight          = 18.sp
    )

    /**
     * Smallest sans-serif style; Medium weight makes it heavier than body and label despite the
     * 12.sp size.
     */
    val metadata = TextStyle(
        fontSize            = 12.sp,
        fontWeight          = FontWeight.Medium,
        fontFamily          = FontFamily.SansSerif,
        fontFeatureSettings = "tnum",
        lineHeight          = 16.sp
    )

    // ── Terminal Typography (Monospace + tnum) ──────────────────────────────

    /** Figures in metric tiles, light on the dark set; callers may change size, weight and colour with copy(). */
    val metricTabular = TextStyle(
        color               = DarkFintechColors.textPrimary,
        fontSize            = 14.sp,
        fontWeight          = FontWeight.SemiBold,
        fontFamily          = FontFamily.Monospace,
        fontFeatureSettings = "tnum",
        lineHeight          = 18.sp
    )

    /**
     * Shares the 12.sp size and 16.sp line height of metadata, but in monospace at Normal weight.
     */
    val monoCode = TextStyle(
        fontSize            = 12.sp,
        fontWeight          = FontWeight.Normal,
        fontFamily          = FontFamily.Monospace,
        fontFeatureSettings = "tnum",
        lineHeight          = 16.sp
    )

    /**
     * Uses the same 13.sp size and 18.sp line height as label, in bold monospace.
     */
    val monoHeader = TextStyle(
        fontSize            = 13.sp,
        fontWeight          = FontWeight.Bold,
        fontFamily          = FontFamily.Monospace,
        fontFeatureSettings = "tnum",
        lineHeight          = 18.sp
    )

    /**
     * Largest and heaviest style here: Black weight, 28.sp, with 34.sp line height leaving 6.sp of
     * leading.
     */
    val terminalHud = TextStyle(
        fontSize            = 28.sp,
        fontWeight          = FontWeight.Black,
        fontFamily          = FontFamily.Monospace,
        fontFeatureSettings = "tnum",
        letterSpacing       = (-0.5).sp,
        lineHeight          = 34.sp
    )
}
