package space.zenlelin.terminal.ui.theme

/**
 * Palette accessor.
 * Points to the dark color set.
 */
object TerminalPalette {
    // Background hierarchy
    val Background       = darkFintechColors.background
    /**
     * Every entry reads darkFintechColors directly, so these values stay dark even when a
     * different set is provided through FintechTheme.colors.
     */
    val Surface          = darkFintechColors.surface
    val SurfaceElevated  = darkFintechColors.surfaceElevated
    val SurfaceHover     = darkFintechColors.surfaceHover
    val TopBar           = darkFintechColors.topBar

    // Borders
    val Border           = darkFintechColors.border
    /**
     * Unlike FintechTheme.colors, these are plain object properties, so they are usable outside
     * composition, but they never follow theme changes.
     */
    val BorderHighlight  = darkFintechColors.borderHighlight
    val Divider          = darkFintechColors.divider

    // Primary
    val Primary          = darkFintechColors.primary
    val PrimaryDark      = darkFintechColors.primaryDark
    val PrimaryDim       = darkFintechColors.primaryDim
    val PrimaryGlow      = darkFintechColors.primaryGlow

    // Secondary
    val Secondary        = darkFintechColors.secondary
    val SecondaryDim     = darkFintechColors.secondaryDim

    // Accent
    val Accent           = darkFintechColors.accent
    val AccentDim        = darkFintechColors.accentDim

    // Success
    val Success          = darkFintechColors.success
    val SuccessDim       = darkFintechColors.successDim
    val SuccessText      = darkFintechColors.successText
    val SuccessBgSoft    = darkFintechColors.successBgSoft
    val SuccessGlow      = darkFintechColors.successGlow

    // Warning
    val Warning          = darkFintechColors.warning
    val WarningDim       = darkFintechColors.warningDim
    val WarningText      = darkFintechColors.warningText

    // Danger
    val Danger           = darkFintechColors.danger
    val DangerDim        = darkFintechColors.dangerDim
    val DangerText       = darkFintechColors.dangerText
    val DangerTextSoft   = darkFintechColors.dangerTextSoft

    // WhatsApp
    val WhatsApp         = darkFintechColors.whatsapp
    val WhatsAppDim      = darkFintechColors.whatsappDim
    val WhatsAppBg       = darkFintechColors.whatsappBg
    val WhatsAppBorder   = darkFintechColors.whatsappBorder

    // Rail colors
    val TngRail          = darkFintechColors.tngRail
    /**
     * Rail colors come in pairs: the rail color for marks and text, and a Bg variant for the fill
     * behind it.
     */
    val DuitNowRail      = darkFintechColors.duitNowRail
    val DuitNowRailBg    = darkFintechColors.duitNowRailBg

    // AMOLED
    val Amoled           = darkFintechColors.amoled
    val DeepObsidian     = darkFintechColors.deepObsidian
    val SlateElevated    = darkFintechColors.slateElevated
    val GlassBorder      = darkFintechColors.glassBorder

    // Text
    val TextPrimary      = darkFintechColors.textPrimary
    val TextSecondary    = darkFintechColors.textSecondary
    val TextMuted        = darkFintechColors.textMuted

    // Gradients
    val HeroSuccessGradient = darkFintechColors.heroSuccessGradient
    val CardBorderGradient  = darkFintechColors.cardBorderGradient
    val PaymentCardGradient = darkFintechColors.paymentCardGradient
}
