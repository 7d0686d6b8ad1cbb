/*
 * Click handler that builds a TransferSuccessReceipt from one transaction and passes it to the
 * selection callback.
 */
package space.zenlelin.terminal.ui

import java.util.Locale
import space.zenlelin.terminal.p2p.TransferSuccessReceipt

internal class TransactionReceiptClick(
    private val tx: LiveMerchantTransaction,
    private val onSelectReceipt: (TransferSuccessReceipt) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSelectReceipt(
            TransferSuccessReceipt(
                reference = tx.reference,
                recipientName = tx.payerName,
                recipientTag = "@${tx.payerName.lowercase(Locale.ROOT).replace(" ", "")}",
                amountMyr = tx.grossAmountMyr,
                note = "Settled via ${tx.rail} Rail",
                timestamp = tx.timestamp,
                newBalanceMyr = "1,248.00",
            ),
        )
    }
}
