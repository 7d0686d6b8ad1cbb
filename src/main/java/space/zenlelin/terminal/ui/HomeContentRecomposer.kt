/*
 * Keeps the thirteen values of one home content call as fields and serves as a (Composer, Int) ->
 * Unit function that repeats that call when invoked.
 */
package space.zenlelin.terminal.ui

import androidx.compose.runtime.Composer

// Re-runs the home content composition with the arguments it was first called with.
class HomeContentRecomposer(
    val scrolled: Boolean,
    val walletBalance: Double,
    val paymentQrDismissed: Boolean,
    val onDismissPaymentQr: () -> Unit,
    val walletTag: String,
    val walletId: String,
    val topupProgress: Int,
    val onOpenScan: () -> Unit,
    val onOpenMerchant: () -> Unit,
    val onOpenTopup: () -> Unit,
    val onOpenTerminal: () -> Unit,
    val changed: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, force: Int) {
        // Order must match HomeContentRecompose's parameters; the stored changed and defaults
        // precede the composer and force received now.
        return HomeContentRecompose(scrolled, walletBalance, paymentQrDismissed, onDismissPaymentQr, walletTag, walletId, topupProgress, onOpenScan, onOpenMerchant, onOpenTopup, onOpenTerminal, changed, defaults, composer, force)
    }
}
