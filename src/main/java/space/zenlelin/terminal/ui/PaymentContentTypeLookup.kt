/*
 * Turns a per-payment content-type function into a lookup by list index. The result may be null.
 */
package space.zenlelin.terminal.ui

import space.zenlelin.terminal.merchant.MerchantPayment

internal class PaymentContentTypeLookup(
    private val contentType: (MerchantPayment) -> Any?,
    private val items: List<MerchantPayment>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
