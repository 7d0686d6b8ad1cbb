/*
 * Carries a finished transfer's details; amounts are strings and the note may be null.
 */
package space.zenlelin.terminal.p2p

data class TransferSuccessReceipt(
    val reference: String,
    val recipientName: String,
    val recipientTag: String,
    val amountMyr: String,
    val note: String?,
    val timestamp: Long,
    val newBalanceMyr: String,
)
