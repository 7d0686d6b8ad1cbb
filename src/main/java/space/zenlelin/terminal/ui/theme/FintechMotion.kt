package space.zenlelin.terminal.ui.theme

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

/**
 * Motion language — physics springs via `spring()` only.
 * No easing curves, no timed specs.
 */
object FintechMotion {
    /**
     * Damping 0.75 lets the value overshoot slightly before settling; dampingRatio 1 (critically
     * damped) settles with no overshoot.
     */
    fun <T> spatial(): SpringSpec<T>     = spring<T>(dampingRatio = 0.75f, stiffness = 400f)
    fun <T> spatialFast(): SpringSpec<T> = spring<T>(dampingRatio = 1f,    stiffness = 10000f)
    fun <T> effects(): SpringSpec<T>     = spring<T>(dampingRatio = 1f,    stiffness = 1500f)
    /**
     * Damping 0.5 with low stiffness gives a visible bounce and the slowest settle of the four.
     */
    fun <T> bouncy(): SpringSpec<T>      = spring<T>(dampingRatio = 0.5f,  stiffness = 200f)
}
