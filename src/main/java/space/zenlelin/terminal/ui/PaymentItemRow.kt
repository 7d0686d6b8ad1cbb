/*
 * Builds a lazy-list item body that draws the payment at the given index with PaymentRowItem.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import space.zenlelin.terminal.merchant.MerchantPayment

internal fun PaymentItemRow(
    items: List<MerchantPayment>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    PaymentRowItem(items[index])
}
