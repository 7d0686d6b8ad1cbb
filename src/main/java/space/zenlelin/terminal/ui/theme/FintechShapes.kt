/*
 * Holds one shared RoundedCornerShape per role; the chip radius of 999.dp is larger than half of
 * any ordinary height, so the corners clamp and both ends come out fully round.
 */
package space.zenlelin.terminal.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Corner radii.
 */
object FintechShapes {
    val button         = RoundedCornerShape(14.dp)
    val buttonSmall    = RoundedCornerShape(10.dp)
    val card           = RoundedCornerShape(18.dp)
    val cardLarge      = RoundedCornerShape(22.dp)
    val input          = RoundedCornerShape(14.dp)
    val chip           = RoundedCornerShape(999.dp)   // full capsule
    val chipSmall      = RoundedCornerShape(6.dp)
    /**
     * Only the top two corners are rounded, so the sheet sits square against the bottom edge of
     * the screen.
     */
    val bottomSheet    = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
}
