/*
 * Wraps a per-item key function so it can be looked up by list index.
 */
package space.zenlelin.terminal.ui

internal class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
