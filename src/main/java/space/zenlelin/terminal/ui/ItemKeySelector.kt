/*
 * Turns a per-item key function into a lookup by index over items.
 */
package space.zenlelin.terminal.ui

private class ItemKeySelector(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
