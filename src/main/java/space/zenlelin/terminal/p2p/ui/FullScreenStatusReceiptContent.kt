/*
 * Renders a transfer success receipt as a padded column of label and value rows, taken from the
 * receipt and a date string. The composable is an operator invoke on ColumnScope, so callers run
 * it inside a column. Only the Reference row gets a copy action, which puts the reference on the
 * clipboard and shows a toast.
 */
package space.zenlelin.terminal.p2p.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.p2p.TransferSuccessReceipt

/**
 * The date arrives already formatted and is shown as given; the context serves only the clipboard
 * and the toast.
 */
internal class FullScreenStatusReceiptContent(
    private val receipt: TransferSuccessReceipt,
    private val context: Context,
    private val formattedDate: String,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ReceiptRowDark(label = "Recipient",    value = receipt.recipientName)
            ReceiptRowDark(label = "Wallet Tag",   value = receipt.recipientTag)
            // Keyed on context and receipt, the copy lambda survives recomposition and is rebuilt
            // when either changes.
            ReceiptRowDark(
                label        = "Reference",
                value        = receipt.reference,
                isCopyable   = true,
                onCopyClick  = remember(context, receipt) {
                    {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Reference", receipt.reference))
                        Toast.makeText(context, "Reference copied to clipboard", Toast.LENGTH_SHORT).show()
                    }
                },
            )
            ReceiptRowDark(label = "Date & Time",  value = formattedDate)
            // A null, empty or whitespace-only note drops the Note row entirely.
            if (!receipt.note.isNullOrBlank()) {
                ReceiptRowDark(label = "Note",     value = receipt.note)
            }
            // The balance goes after the RM prefix through its own toString, with no rounding
            // here.
            ReceiptRowDark(label = "Remaining Balance", value = "RM ${receipt.newBalanceMyr}")
        }
    }
}
