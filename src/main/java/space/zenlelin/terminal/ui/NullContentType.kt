/*
 * A content-type function that ignores its argument and always returns null.
 */
package space.zenlelin.terminal.ui

public object NullContentType : (Any?) -> Nothing? {
    public override fun invoke(it: Any?): Nothing? = null
}
