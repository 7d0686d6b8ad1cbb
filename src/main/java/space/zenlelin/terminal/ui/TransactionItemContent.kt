/*
 * Builds an indexed lazy-list item lambda that reads a transaction from items and renders it with
 * LiveTransactionItem, passing clicks to a receipt callback.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import space.zenlelin.terminal.p2p.TransferSuccessReceipt

internal fun TransactionItemContent(
    items: List<Any?>,
    onSelectReceipt: (TransferSuccessReceipt) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val tx = items[index] as LiveMerchantTransaction
    // Click handler is recreated only when the transaction or the callback changes
    val onClick = remember(tx, onSelectReceipt) { TransactionReceiptClick(tx, onSelectReceipt) }
    LiveTransactionItem(
        transaction = tx,
        onClick = onClick,
    )
}
