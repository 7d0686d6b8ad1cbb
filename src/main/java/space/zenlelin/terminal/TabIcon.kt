package space.zenlelin.terminal

import androidx.compose.ui.graphics.vector.ImageVector

/** Tab bar icon: a drawable resource or a Compose vector. */
sealed class TabIcon {
    /**
     * Holds an Android drawable resource id, resolved when the tab bar draws the icon.
     */
    data class Res(val resId: Int) : TabIcon()
    data class Vector(val imageVector: ImageVector) : TabIcon()
}
