package space.zenlelin.terminal.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Industrial terminal status (not “SaaS system health”).
 */
enum class TerminalEngineStatus(
    val label: String,
    val color: Color,
    val bgDim: Color
) {
    /**
     * Each entry pairs an accent colour with a darker background, so label and fill stay readable
     * together.
     */
    ONLINE("ONLINE", Color(0xFF10B981), Color(0xFF064E3B)),
    DEGRADED("DEGRADED", Color(0xFFF59E0B), Color(0xFF451A03)),
    OFFLINE("OFFLINE", Color(0xFFEF4444), Color(0xFF450A0A))
}
