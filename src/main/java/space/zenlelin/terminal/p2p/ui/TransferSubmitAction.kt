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
 * Snapshot of one transfer attempt. Amount, hasAmount and balance are fixed when this is built,
 * while the MutableState fields are shared, so changes made through them reach the UI.
 */
class TransferSubmitAction(
    val focusManager: FocusManager,
    val amountSen: Long,
    val hasAmount: Boolean,
    val wallet: P2pWallet,
    val context: Context,
    val pinText: MutableState<String>,
    val amountError: MutableState<String>,
    val balance: Double,
    val recipient: RecipientInfo,
    val scope: CoroutineScope,
    val isSending: MutableState<Boolean>,
    val transferResult: MutableState<TransferResult?>,
    val completedReceipt: MutableState<TransferSuccessReceipt?>,
    val showPinDialog: MutableState<Boolean>
) : () -> Any? {
    override fun invoke(): Any? {
        // Pure forwarder, so the argument order must match onTransferAction's parameters.
        return onTransferAction(this.focusManager, this.amountSen, this.hasAmount, this.wallet, this.context, this.pinText, this.amountError, this.balance, this.recipient, this.scope, this.isSending, this.transferResult, this.completedReceipt, this.showPinDialog)
    }
}
