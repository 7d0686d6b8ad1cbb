/*
 * Turns a per-payment key function into a lookup by list index. Out-of-range indexes throw.
 */
package space.zenlelin.terminal.ui

import space.zenlelin.terminal.merchant.MerchantPayment

internal class PaymentKeyLookup(
    private val key: (MerchantPayment) -> Any,
    private val items: List<MerchantPayment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
