package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Card for gateway reload that hands onOpenTopup to TngPromoCard. It uses the same gradient colour
 * pair as SignedWebhooksPromo.
 */
internal class GatewayReloadPromo(private val onOpenTopup: () -> Unit) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TngPromoCard(
            "Fast Gateway Reload",
            "Easily reload your personal eWallet balance directly through FPX and bank cards.",
            Brush.linearGradient(listOf(Color(4283964551L), Color(4286331629L))),
            "INSTANT RELOAD",
            onOpenTopup)
    }
}
