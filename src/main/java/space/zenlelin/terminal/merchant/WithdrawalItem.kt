/*
 * Describes one withdrawal request: its amount in sen and as display text, status, payout
 * destination, requesting merchant, and decision details.
 */
package space.zenlelin.terminal.merchant

data class WithdrawalItem(
    val id: String,
    val reference: String,
    val amountSen: Int,
    val amountMyr: String,
    val status: String,
    val bankName: String?,
    val bankAccount: String?,
    val destinationType: String?,
    val destinationLabel: String?,
    val destinationMasked: String?,
    val merchantName: String?,
    val merchantEmail: String?,
    val requestedAt: Long,
    val decidedBy: String?,
    val payoutReference: String?
)
