/*
 * Holds an icon as either a drawable resource ID or an ImageVector.
 */
package space.zenlelin.terminal.ui

import androidx.compose.ui.graphics.vector.ImageVector

sealed class UiIcon {
    data class Res(val resId: Int) : UiIcon()
    data class Vector(val imageVector: ImageVector) : UiIcon()
}
