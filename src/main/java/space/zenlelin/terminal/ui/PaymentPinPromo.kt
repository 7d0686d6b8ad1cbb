package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Card for the payment PIN that hands onOpenMerchant to TngPromoCard. It uses the same gradient
 * colour pair as BankSettlementPromo.
 */
internal class PaymentPinPromo(private val onOpenMerchant: () -> Unit) {

    /**
     * Takes the LazyItemScope so a LazyRow item can call it as
     * PaymentPinPromo(onOpenMerchant)(this).
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A tap on this card runs onOpenMerchant. Argument order is title, description, gradient,
        // badge, action.
        TngPromoCard(
            "6-Digit Payment PIN",
            "All peer-to-peer transfers are secured with your cryptographic PIN and biometric verification.",
            Brush.linearGradient(listOf(Color(4278607686L), Color(4278556265L))),
            "SECURED",
            onOpenMerchant)
    }
}
