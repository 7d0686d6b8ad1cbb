package space.zenlelin.terminal.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// ─── Dark palette — deep navy with electric blue ──────────────────────────────

val DarkFintechColors = FintechColors(
    background      = Color(0xFF090D16),
    surface         = Color(0xFF111726),
    surfaceElevated = Color(0xFF182032),
    surfaceHighlight= Color(0xFF1F293D),
    inputBackground = Color(0xFF090D16),

    border       = Color(0xFF1F293D),
    borderStrong = Color(0xFF2A3854),
    divider      = Color(0xFF1F293D),

    primary          = Color(0xFF2563EB),       // electric blue
    primaryPressed   = Color(0xFF1D4ED8),
    primaryContainer = Color(0xFF1E293B),
    primarySoft      = Color(0x332563EB),       // semi-transparent primary

    accent          = Color(0xFF2DD4BF),
    accentContainer = Color(0xFF134E48),
    info            = Color(0xFF38BDF8),
    infoSoft        = Color(0x2638BDF8),

    success          = Color(0xFF10B981),
    successContainer = Color(0xFF064E3B),
    successText      = Color(0xFF10B981),
    successBg        = Color(0xFF09291E),
    successSoft      = Color(0x3310B981),

    warning     = Color(0xFFF59E0B),
    warningBg   = Color(0xFF451A03),
    warningText = Color(0xFFFBBF24),

    danger     = Color(0xFFEF4444),
    dangerBg   = Color(0xFF450A0A),
    dangerText = Color(0xFFF87171),
    dangerAlt  = Color(0xFFFCA5A5),

    brandGreen          = Color(0xFF25D366),
    brandGreenContainer = Color(0xFF0F3D27),
    brandGreenSurface   = Color(0xFF111E1A),
    brandGreenBorder    = Color(0xFF1E3A2F),

    link          = Color(0xFF2563EB),
    rose          = Color(0xFFE11D48),
    roseContainer = Color(0xFF4C0519),
    shadow        = Color(0xFF000000),
    statusBar     = Color(0xFF090D16),
    navigationBar = Color(0xFF111827),
    ripple        = Color(0x1FFFFFFF),

    textPrimary   = Color(0xFFFFFFFF),
    textSecondary = Color(0xFF9AA3BD),
    textTertiary  = Color(0xFF6B7280),

    gradientHero    = Brush.linearGradient(listOf(Color(0xFF09291E), Color(0xFF061A13), Color(0xFF111726))),
    gradientSurface = Brush.verticalGradient(listOf(Color(0xFF2A3854), Color(0xFF111726))),
    gradientCard    = Brush.linearGradient(listOf(Color(0xFF09291E), Color(0xFF111726))),
)

// ─── Light palette ────────────────────────────────────────────────────────────

// Tokens not listed here keep the FintechColors defaults.
val LightFintechColors = FintechColors(
    background      = Color(0xFFF5F7FB),
    surface         = Color(0xFFFFFFFF),
    surfaceElevated = Color(0xFFF0F3F9),
    surfaceHighlight= Color(0xFFE7ECF5),
    inputBackground = Color(0xFFFFFFFF),

    border       = Color(0xFFE5EAF2),
    borderStrong = Color(0xFFD4DBEA),
    divider      = Color(0xFFE5EAF2),

    primary          = Color(0xFF1456D9),
    primaryPressed   = Color(0xFF103FA8),
    primaryContainer = Color(0xFFE4EDFF),
    primarySoft      = Color(0x1F1456D9),

    accent          = Color(0xFF16B8A6),
    accentContainer = Color(0xFFCCFBF1),
    info            = Color(0xFF38D9C5),
    infoSoft        = Color(0x1F38D9C5),

    success          = Color(0xFF15803D),
    successContainer = Color(0xFFDCFCE7),
    successText      = Color(0xFF166534),
    successBg        = Color(0xFFF0FDF4),
    successSoft      = Color(0x1A15803D),

    warning     = Color(0xFFB45309),
    warningBg   = Color(0xFFFEF3C7),
    warningText = Color(0xFF92400E),

    danger     = Color(0xFFDC2626),
    dangerBg   = Color(0xFFFEE2E2),
    dangerText = Color(0xFFB91C1C),
    dangerAlt  = Color(0xFFDC2626),

    brandGreen          = Color(0xFF25D366),
    brandGreenContainer = Color(0xFFDCFCE7),
    brandGreenSurface   = Color(0xFFF0FDF4),
    brandGreenBorder    = Color(0xFFBBF7D0),

    textPrimary   = Color(0xFF172033),
    textSecondary = Color(0xFF667085),
    textTertiary  = Color(0xFF98A2B3),

    gradientHero    = Brush.linearGradient(listOf(Color(0xFFDCFCE7), Color(0xFFF0FDF4), Color(0xFFFFFFFF))),
    gradientSurface = Brush.verticalGradient(listOf(Color(0xFFD4DBEA), Color(0xFFFFFFFF))),
    gradientCard    = Brush.linearGradient(listOf(Color(0xFFF0FDF4), Color(0xFFFFFFFF))),
)
