package space.zenlelin.terminal.p2p.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import space.zenlelin.terminal.p2p.P2pWallet
import space.zenlelin.terminal.p2p.RecipientInfo
import space.zenlelin.terminal.p2p.TransferResult
import space.zenlelin.terminal.p2p.TransferSuccessReceipt

/**
 * Snapshot of one transfer attempt. Amount, enabled and balance are fixed when this is built,
 * while the MutableState fields are shared, so changes made through them reach the UI.
 */
class TransferSubmitAction(
    val focusManager: FocusManager,
    val amount: Long,
    val enabled: Boolean,
    val wallet: P2pWallet,
    val context: Context,
    val textState: MutableState<String>,
    val errorState: MutableState<String>,
    val balance: Double,
    val recipient: RecipientInfo,
    val scope: CoroutineScope,
    val sendingState: MutableState<Boolean>,
    val resultState: MutableState<TransferResult?>,
    val receiptState: MutableState<TransferSuccessReceipt?>,
    val showState: MutableState<Boolean>
) : () -> Any? {
    override fun invoke(): Any? {
        // Pure forwarder, so the argument order must match onTransferAction's parameters.
        return onTransferAction(this.focusManager, this.amount, this.enabled, this.wallet, this.context, this.textState, this.errorState, this.balance, this.recipient, this.scope, this.sendingState, this.resultState, this.receiptState, this.showState)
    }
}
