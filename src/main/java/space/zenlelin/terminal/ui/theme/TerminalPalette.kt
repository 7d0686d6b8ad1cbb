/*
 * Exposes the dark colour set as plain properties on a singleton, so colours can be read outside
 * composable functions, whereas FintechTheme.colors needs a composable getter. Each property is
 * assigned once, when the object is first accessed, from the matching DarkFintechColors member.
 * Property types are inferred from that member, so the gradient entries take whatever type
 * DarkFintechColors declares for them.
 */
package space.zenlelin.terminal.ui.theme

/**
 * Palette accessor.
 * Points to the dark color set.
 */
object TerminalPalette {
    // Background hierarchy
    val Background       = DarkFintechColors.background
    /**
     * Every entry reads DarkFintechColors directly, so these values stay dark even when a
     * different set is provided through FintechTheme.colors.
     */
    val Surface          = DarkFintechColors.surface
    val SurfaceElevated  = DarkFintechColors.surfaceElevated
    val SurfaceHover     = DarkFintechColors.surfaceHover
    val TopBar           = DarkFintechColors.topBar

    // Borders
    val Border           = DarkFintechColors.border
    val BorderHighlight  = DarkFintechColors.borderHighlight
    val Divider          = DarkFintechColors.divider

    // Primary
    val Primary          = DarkFintechColors.primary
    val PrimaryDark      = DarkFintechColors.primaryDark
    val PrimaryDim       = DarkFintechColors.primaryDim
    /**
     * Names mirror DarkFintechColors members, with whatsapp written as WhatsApp, so a colour added
     * to the set is reachable here only after its own line is added.
     */
    val PrimaryGlow      = DarkFintechColors.primaryGlow

    // Secondary
    val Secondary        = DarkFintechColors.secondary
    val SecondaryDim     = DarkFintechColors.secondaryDim

    // Accent
    val Accent           = DarkFintechColors.accent
    val AccentDim        = DarkFintechColors.accentDim

    // Success
    val Success          = DarkFintechColors.success
    val SuccessDim       = DarkFintechColors.successDim
    val SuccessText      = DarkFintechColors.successText
    val SuccessBgSoft    = DarkFintechColors.successBgSoft
    val SuccessGlow      = DarkFintechColors.successGlow

    // Warning
    val Warning          = DarkFintechColors.warning
    val WarningDim       = DarkFintechColors.warningDim
    val WarningText      = DarkFintechColors.warningText

    // Danger
    val Danger           = DarkFintechColors.danger
    val DangerDim        = DarkFintechColors.dangerDim
    val DangerText       = DarkFintechColors.dangerText
    val DangerTextSoft   = DarkFintechColors.dangerTextSoft

    // WhatsApp
    val WhatsApp         = DarkFintechColors.whatsapp
    val WhatsAppDim      = DarkFintechColors.whatsappDim
    val WhatsAppBg       = DarkFintechColors.whatsappBg
    val WhatsAppBorder   = DarkFintechColors.whatsappBorder

    // Rail colors
    val TngRail          = DarkFintechColors.tngRail
    val DuitNowRail      = DarkFintechColors.duitNowRail
    /**
     * Only this rail has a background entry; TngRail has none, so callers must choose its
     * background from another entry.
     */
    val DuitNowRailBg    = DarkFintechColors.duitNowRailBg

    // AMOLED
    val Amoled           = DarkFintechColors.amoled
    val DeepObsidian     = DarkFintechColors.deepObsidian
    val SlateElevated    = DarkFintechColors.slateElevated
    /**
     * These entries come from the same dark set as the rest; nothing in this object switches on
     * display type.
     */
    val GlassBorder      = DarkFintechColors.glassBorder

    // Text
    val TextPrimary      = DarkFintechColors.textPrimary
    val TextSecondary    = DarkFintechColors.textSecondary
    val TextMuted        = DarkFintechColors.textMuted

    // Gradients
    val HeroSuccessGradient = DarkFintechColors.heroSuccessGradient
    val CardBorderGradient  = DarkFintechColors.cardBorderGradient
    /**
     * Because values are fixed when the object loads, swapping the set in FintechTheme at runtime
     * leaves every entry here unchanged.
     */
    val PaymentCardGradient = DarkFintechColors.paymentCardGradient
}
