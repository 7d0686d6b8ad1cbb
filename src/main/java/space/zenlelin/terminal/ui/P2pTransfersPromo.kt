package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Card for P2P transfers that hands onOpenScanPay to TngPromoCard. It uses the same gradient
 * colour pair as SoundboxListenerPromo.
 */
internal class P2pTransfersPromo(private val onOpenScanPay: () -> Unit) {

    /**
     * Takes the LazyItemScope so a LazyRow item can call it as
     * P2pTransfersPromo(onOpenScanPay)(this).
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Arguments are positional: title, description, gradient, badge, then the tap action.
        TngPromoCard(
            "Instant P2P Transfers",
            "Send money instantly to any Lumo Pay user via Lumo Tag or Lumo Pay QR with zero fees.",
            Brush.linearGradient(listOf(Color(4280171146L), Color(4280640491L))),
            "ZERO FEES",
            onOpenScanPay)
    }
}
