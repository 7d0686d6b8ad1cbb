/*
 * Three fixed terminal states, each pairing a display label with a foreground colour and a dimmer
 * background colour, all taken from the dark theme palette.
 */
package space.zenlelin.terminal.ui.components

import androidx.compose.ui.graphics.Color
import space.zenlelin.terminal.ui.theme.DarkFintechColors

/**
 * Industrial terminal status (not “SaaS system health”).
 */
enum class TerminalEngineStatus(
    val label: String,
    val color: Color,
    val bgDim: Color
) {
    ONLINE("ONLINE", DarkFintechColors.success, DarkFintechColors.successContainer),
    DEGRADED("DEGRADED", DarkFintechColors.warning, DarkFintechColors.warningBg),
    OFFLINE("OFFLINE", DarkFintechColors.danger, DarkFintechColors.dangerBg)
}
