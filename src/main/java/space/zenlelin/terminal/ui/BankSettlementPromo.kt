package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Card for bank settlement that hands onOpenMerchant to TngPromoCard. It uses the same gradient
 * colour pair as PaymentPinPromo.
 */
internal class BankSettlementPromo(private val onOpenMerchant: () -> Unit) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TngPromoCard(
            "Instant Bank Settlement",
            "Withdraw directly to Maybank, CIMB, Touch 'n Go eWallet, and DuitNow within seconds.",
            Brush.linearGradient(listOf(Color(4278607686L), Color(4278556265L))),
            "INSTANT PAYOUT",
            onOpenMerchant)
    }
}
