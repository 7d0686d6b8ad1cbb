/*
 * Defines a fixed Dp spacing scale in which several names share a value: sm and component are
 * 12.dp, lg, section and large are 24.dp, and xl and major are 32.dp.
 */
package space.zenlelin.terminal.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing scale.
 */
object FintechSpacing {
    val xxs:        Dp = 2.dp
    val compact:    Dp = 4.dp
    val standard:   Dp = 8.dp
    val sm:         Dp = 12.dp
    val component:  Dp = 12.dp
    val md:         Dp = 16.dp
    val cardPadding:Dp = 18.dp
    val screenHorizontal: Dp = 20.dp
    val lg:         Dp = 24.dp
    val section:    Dp = 24.dp
    val large:      Dp = 24.dp
    val xl:         Dp = 32.dp
    val major:      Dp = 32.dp
    val hero:       Dp = 48.dp
}
