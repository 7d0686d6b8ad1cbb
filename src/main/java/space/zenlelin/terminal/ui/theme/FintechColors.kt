package space.zenlelin.terminal.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * One color set of the app (DarkFintechColors, LightFintechColors in FintechColorSets.kt).
 * Tokens from link on are listed last so their defaults can read the set's other tokens; the
 * names read by older screens (primaryDim, successDim, whatsapp, ...) are aliases of the tokens
 * with the same colour.
 * The companion reads DarkFintechColors for code that uses FintechColors.x outside the theme.
 */
@Immutable
class FintechColors(
    val background: Color,
    val surface: Color,
    val surfaceElevated: Color,
    val surfaceHighlight: Color,
    val inputBackground: Color,

    val border: Color,
    val borderStrong: Color,
    val divider: Color,

    val primary: Color,
    val primaryPressed: Color,
    val primaryContainer: Color,
    val primarySoft: Color,

    val accent: Color,
    val accentContainer: Color,
    val info: Color,
    val infoSoft: Color,

    val success: Color,
    val successContainer: Color,
    val successText: Color,
    val successBg: Color,
    val successSoft: Color,

    val warning: Color,
    val warningBg: Color,
    val warningText: Color,

    val danger: Color,
    val dangerBg: Color,
    val dangerText: Color,
    val dangerAlt: Color,

    val brandGreen: Color,
    val brandGreenContainer: Color,
    val brandGreenSurface: Color,
    val brandGreenBorder: Color,

    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,

    val gradientHero: Brush,
    val gradientSurface: Brush,
    val gradientCard: Brush,

    val link: Color = primary,
    val rose: Color = danger,
    val roseContainer: Color = dangerBg,
    val shadow: Color = Color.Black,
    val statusBar: Color = background,
    val navigationBar: Color = surface,
    val ripple: Color = textPrimary.copy(alpha = 0.12f),
) {
    // Surfaces and borders
    val surfaceHover: Color get() = surfaceHighlight
    /**
     * Follows statusBar, which defaults to background, so a set that passes no statusBar gets its
     * background colour here too.
     */
    val topBar: Color get() = statusBar
    val borderHighlight: Color get() = borderStrong
    val borderSoft: Color get() = divider
    /**
     * Reads ripple, which unless a set passes its own is textPrimary at 12% alpha; a textPrimary
     * of Color.White gives white at alpha 0.12.
     */
    val glassFill: Color get() = ripple
    val glassBorder: Color get() = border

    // Primary, secondary, accent
    val primaryDark: Color get() = primaryPressed
    val primaryDim: Color get() = primarySoft
    /**
     * Same token as primaryDim, so a change to primarySoft moves both.
     */
    val primaryGlow: Color get() = primarySoft
    val secondary: Color get() = info
    val secondaryDim: Color get() = infoSoft
    val accentDim: Color get() = accentContainer

    // Status
    val successDim: Color get() = successContainer
    val successBgSoft: Color get() = successSoft
    val successGlow: Color get() = successSoft
    val warningDim: Color get() = warningBg
    val dangerDim: Color get() = dangerBg
    val dangerTextSoft: Color get() = dangerAlt
    val brandGold: Color get() = warningText

    // WhatsApp
    val whatsapp: Color get() = brandGreen
    val whatsappDim: Color get() = brandGreenContainer
    val whatsappBg: Color get() = brandGreenSurface
    val whatsappBorder: Color get() = brandGreenBorder

    // Payment rails
    val tngRail: Color get() = link
    /**
     * Reads rose, which defaults to danger; a set that passes no rose draws this in its danger
     * colour.
     */
    val duitNowRail: Color get() = rose
    val duitNowRailBg: Color get() = roseContainer

    // AMOLED
    val amoled: Color get() = shadow
    /**
     * Aliases only: these follow the set's base tokens and cannot be set on their own.
     */
    val deepObsidian: Color get() = background
    val slateElevated: Color get() = surfaceElevated

    // Text
    val textMuted: Color get() = textTertiary

    // Gradients
    val heroSuccessGradient: Brush get() = gradientHero
    val cardBorderGradient: Brush get() = gradientSurface
    val paymentCardGradient: Brush get() = gradientCard

    /** FintechColors.x outside the theme: the dark set, which the merchant screens draw on. */
    companion object {
        /**
         * Getters, not stored values: each read goes to DarkFintechColors, so these never follow
         * the light set, even when the theme is light. brandGold here is the dark set's
         * warningText.
         */
        val brandGold: Color get() = DarkFintechColors.brandGold
        val glassFill: Color get() = DarkFintechColors.glassFill
        val borderSoft: Color get() = DarkFintechColors.borderSoft
        val textSecondary: Color get() = DarkFintechColors.textSecondary
        val textTertiary: Color get() = DarkFintechColors.textTertiary
        val warning: Color get() = DarkFintechColors.warning
    }
}
