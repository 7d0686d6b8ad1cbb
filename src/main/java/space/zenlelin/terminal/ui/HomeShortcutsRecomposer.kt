/*
 * Keeps the fifteen values of one home shortcuts call (two PIN flags, eleven navigation callbacks,
 * changed and defaults) and serves as a (Composer, Int) -> Unit function that repeats that call.
 */
package space.zenlelin.terminal.ui

import androidx.compose.runtime.Composer

// Re-runs the home shortcuts composition with the arguments it was first called with.
class HomeShortcutsRecomposer(
    val pinNotSet: Boolean,
    val pinReminderDismissed: Boolean,
    val onDismissPinReminder: () -> Unit,
    val onSetPin: () -> Unit,
    val onOpenScanTab: () -> Unit,
    val onOpenTerminalTab: () -> Unit,
    val onOpenWallet: () -> Unit,
    val onOpenHistory: () -> Unit,
    val onOpenProfile: () -> Unit,
    val onOpenScanPay: () -> Unit,
    val onOpenMerchant: () -> Unit,
    val onOpenTopup: () -> Unit,
    val onOpenTerminal: () -> Unit,
    val changed: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, force: Int) {
        // All eleven callbacks are () -> Unit, so a reordering here would compile yet wire buttons
        // to the wrong action; composer and force come last.
        return HomeShortcutsRecompose(pinNotSet, pinReminderDismissed, onDismissPinReminder, onSetPin, onOpenScanTab, onOpenTerminalTab, onOpenWallet, onOpenHistory, onOpenProfile, onOpenScanPay, onOpenMerchant, onOpenTopup, onOpenTerminal, changed, defaults, composer, force)
    }
}
