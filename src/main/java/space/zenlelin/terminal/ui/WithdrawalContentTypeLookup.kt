/*
 * Turns a per-withdrawal content-type function into a lookup by list index. The result may be
 * null.
 */
package space.zenlelin.terminal.ui

import space.zenlelin.terminal.merchant.WithdrawalItem

internal class WithdrawalContentTypeLookup(
    private val contentType: (WithdrawalItem) -> Any?,
    private val items: List<WithdrawalItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
