package space.zenlelin.terminal.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.ui.components.TransactionRow

// One row of a merchant's payment history.
@Composable
internal fun PaymentRowItem(payment: MerchantPayment) {
    // Formatting is cached per createdAt, so recomposition reformats only when the timestamp
    // changes; it uses the device locale and time zone, and treats createdAt as epoch
    // milliseconds.
    val time = remember(payment.createdAt) {
        SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).format(Date(payment.createdAt))
    }
    // The customer's phone, when known, is shown ahead of the timestamp.
    val sub = (payment.customerPhone?.let { "$it · " } ?: "") + time
    // The row's tap action is an empty lambda, so tapping does nothing.
    TransactionRow(
        payment.reference,
        sub,
        "RM ${payment.amountMyr}",
        payment.status,
        true,
        {},
    )
}
