/*
 * Key function that maps every item, including null, to null.
 */
package space.zenlelin.terminal.ui

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
