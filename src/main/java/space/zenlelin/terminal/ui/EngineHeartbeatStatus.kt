package space.zenlelin.terminal.ui

import androidx.compose.ui.graphics.Color

/**
 * Heartbeat engine statuses for telemetry readouts, each with a label, an accent color and a
 * dimmed background color.
 */
enum class EngineHeartbeatStatus(val label: String, val color: Color, val bgDim: Color) {
    /**
     * Each color is ARGB with a fully opaque alpha byte; bgDim is a darker companion for
     * backgrounds.
     */
    ONLINE("ONLINE", Color(0xFF10B981), Color(0xFF064E3B)),
    DEGRADED("DEGRADED", Color(0xFFF59E0B), Color(0xFF451A03)),
    OFFLINE("OFFLINE", Color(0xFFEF4444), Color(0xFF450A0A))
}
