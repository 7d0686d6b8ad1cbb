/*
 * A lambda whose only possible argument is null; it always returns null.
 */
package space.zenlelin.terminal.ui

private val NullItemContentType: (Nothing?) -> Nothing? = { null }
