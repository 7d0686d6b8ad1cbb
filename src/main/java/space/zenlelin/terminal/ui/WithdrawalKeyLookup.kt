/*
 * Turns a per-withdrawal key function into a lookup by list index. Out-of-range indexes throw.
 */
package space.zenlelin.terminal.ui

import space.zenlelin.terminal.merchant.WithdrawalItem

internal class WithdrawalKeyLookup(
    private val key: (WithdrawalItem) -> Any,
    private val items: List<WithdrawalItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
