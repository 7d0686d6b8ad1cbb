package space.zenlelin.terminal.ui

import kotlin.ranges.coerceIn

/**
 * Represents the current state of the offset slot pool.
 */
data class OffsetSlotPool(
    val basePriceMyr: String,          // e.g. "3.00"
    val basePriceSen: Long,            // e.g. 300
    val occupiedSlots: Int,            // out of totalSlots (0..totalSlots)
    val totalSlots: Int = 99,          // max pool size
    val ttlSeconds: Int = 600,         // 10 min
    val expiresAtMs: Long = System.currentTimeMillis() + 600_000L
) {
    /**
     * Divides by totalSlots, so a zero pool size yields NaN or infinity rather than a clamped
     * fraction.
     */
    val occupancyFraction: Float
        get() = (occupiedSlots.toFloat() / totalSlots).coerceIn(0f, 1f)

    /**
     * Fixed threshold: with the default 99 slots, 81 or more occupied counts as congested.
     */
    val isCongested: Boolean
        get() = occupiedSlots > 80
}
