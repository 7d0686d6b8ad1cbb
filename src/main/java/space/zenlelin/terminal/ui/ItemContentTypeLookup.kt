/*
 * Wraps a per-item content-type function so it can be looked up by list index.
 */
package space.zenlelin.terminal.ui

internal class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
