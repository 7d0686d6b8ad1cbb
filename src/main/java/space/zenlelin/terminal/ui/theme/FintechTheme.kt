package space.zenlelin.terminal.ui.theme

import androidx.compose.runtime.Composable

/**
 * Access the active color set anywhere in the composition tree.
 *
 * Usage: `FintechTheme.colors.primary`
 */
object FintechTheme {
    val colors: FintechColors
        /**
         * Reads a CompositionLocal, so it is only callable inside composition and reflects the
         * nearest provided color set.
         */
        @Composable get() = LocalFintechColors.current
}
