/*
 * Chooses a dark or light token palette and a matching Material 3 color scheme from one flag, then
 * makes both visible to the given content. The palette is published through LocalFintechColors and
 * the scheme through MaterialTheme, so custom token reads and Material components show the same
 * colors. Each M3 scheme is built from its palette's tokens, and the typography changes only a few
 * of Material's default styles.
 */
package space.zenlelin.terminal.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Outside any TerminalTheme, reads fall back to the dark palette. As a static local, a changed
 * value recomposes the whole provided subtree instead of tracking individual reads, which suits a
 * value that only switches with darkTheme.
 */
val LocalFintechColors = staticCompositionLocalOf<FintechColors> { DarkFintechColors }

// ─── M3 ColorScheme builders — mapped from FintechColors tokens ───────────────

private val DarkM3Scheme = darkColorScheme(
    primary                 = DarkFintechColors.primary,
    onPrimary               = DarkFintechColors.textPrimary,
    background              = DarkFintechColors.background,
    onBackground            = DarkFintechColors.textPrimary,
    surface                 = DarkFintechColors.surface,
    onSurface               = DarkFintechColors.textPrimary,
    surfaceVariant          = DarkFintechColors.surfaceElevated,
    outline                 = DarkFintechColors.border,
    error                   = DarkFintechColors.danger,
    onError                 = DarkFintechColors.textPrimary,
)

/**
 * Unlike the dark scheme, onPrimary and onError use surface (white here) rather than textPrimary,
 * because the light textPrimary is a dark navy that would sit poorly on the blue primary and red
 * error colors.
 */
private val LightM3Scheme = lightColorScheme(
    primary                 = LightFintechColors.primary,
    onPrimary               = LightFintechColors.surface,
    background              = LightFintechColors.background,
    onBackground            = LightFintechColors.textPrimary,
    surface                 = LightFintechColors.surface,
    onSurface               = LightFintechColors.textPrimary,
    surfaceVariant          = LightFintechColors.surfaceElevated,
    outline                 = LightFintechColors.border,
    error                   = LightFintechColors.danger,
    onError                 = LightFintechColors.surface,
)

// ─── Typography — consistent across all themes ────────────────────────────────

private val FintechTypography = Typography().let { base ->
    base.copy(
        displayLarge = base.displayLarge.copy(
            fontWeight    = FontWeight.Black,
            letterSpacing = (-1.5).sp
        ),
        headlineSmall = base.headlineSmall.copy(
            fontWeight    = FontWeight.Bold,
            letterSpacing = (-0.5).sp
        ),
        titleLarge = base.titleLarge.copy(
            fontWeight    = FontWeight.SemiBold,
            letterSpacing = (-0.3).sp
        ),
        titleMedium = base.titleMedium.copy(
            fontWeight    = FontWeight.SemiBold
        ),
        bodyMedium = base.bodyMedium.copy(
            lineHeight    = 20.sp
        ),
        bodySmall = base.bodySmall.copy(
            lineHeight    = 17.sp
        ),
        labelSmall = base.labelSmall.copy(
            fontWeight    = FontWeight.Medium,
            letterSpacing = 0.6.sp
        ),
    )
}

// ─── Theme entry point ────────────────────────────────────────────────────────

@Composable
fun TerminalTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Both choices read the same flag so custom tokens and Material roles never come from
    // different palettes.
    val fintechColors = if (darkTheme) DarkFintechColors else LightFintechColors
    val m3Scheme      = if (darkTheme) DarkM3Scheme else LightM3Scheme

    // The provider encloses MaterialTheme so content can read both LocalFintechColors and
    // MaterialTheme.colorScheme.
    CompositionLocalProvider(LocalFintechColors provides fintechColors) {
        MaterialTheme(
            colorScheme = m3Scheme,
            typography  = FintechTypography,
            content     = content
        )
    }
}
