/*
 * Immutable record of one merchant payment, with amounts kept as strings and the offset in whole
 * sen.
 */
package space.zenlelin.terminal.ui

data class LiveMerchantTransaction(
    val id: String,
    val reference: String,
    val payerName: String,
    val grossAmountMyr: String,
    val netBaseAmountMyr: String,
    val offsetSen: Int,
    val rail: String,
    val timestamp: Long,
    val status: String
)
