/*
 * Lists the five outcome states a transaction can be shown with.
 */
package space.zenlelin.terminal.ui.components

enum class TransactionStatusType {
    SUCCESS,
    PENDING,
    FAILED,
    EXPIRED,
    CANCELLED
}
