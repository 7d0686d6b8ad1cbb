/*
 * Restores a window's screen brightness to a saved value when the Compose effect returning this
 * object is disposed; with a null window, disposal does nothing.
 */
package space.zenlelin.terminal.p2p.ui

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

class BrightnessRestorer(
    private val window: Window?,
    private val prevBrightness: Float,
) : DisposableEffectResult {
    override fun dispose() {
        if (window != null) {
            val brightnessParams = window.attributes
            brightnessParams.screenBrightness = prevBrightness
            // Writing the attributes back through the setter is what makes the window apply the
            // new brightness.
            window.attributes = brightnessParams
        }
    }
}
