package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Card for signed webhooks that hands onOpenTerminal to TngPromoCard. It uses the same gradient
 * colour pair as GatewayReloadPromo.
 */
internal class SignedWebhooksPromo(private val onOpenTerminal: () -> Unit) {

    /**
     * Takes the LazyItemScope so a LazyRow item can call it as
     * SignedWebhooksPromo(onOpenTerminal)(this).
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A tap on this card runs onOpenTerminal. Argument order is title, description, gradient,
        // badge, action.
        TngPromoCard(
            "HMAC-SHA256 Shield",
            "Cryptographically signed webhooks protect your point-of-sale from payment spoofing.",
            Brush.linearGradient(listOf(Color(4283964551L), Color(4286331629L))),
            "BANK GRADE",
            onOpenTerminal)
    }
}
