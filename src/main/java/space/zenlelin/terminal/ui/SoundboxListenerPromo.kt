package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Card for the soundbox listener that hands onOpenTerminal to TngPromoCard. It uses the same
 * gradient colour pair as P2pTransfersPromo.
 */
internal class SoundboxListenerPromo(private val onOpenTerminal: () -> Unit) {

    /**
     * Takes the LazyItemScope so a LazyRow item can call it as
     * SoundboxListenerPromo(onOpenTerminal)(this).
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A tap on this card runs onOpenTerminal. Argument order is title, description, gradient,
        // badge, action.
        TngPromoCard(
            "Zero-Latency Listener",
            "Automated DuitNow & TNG notification parser pushes payments to gateway in < 150ms.",
            Brush.linearGradient(listOf(Color(4280171146L), Color(4280640491L))),
            "TNG SOUNDBOX",
            onOpenTerminal)
    }
}
