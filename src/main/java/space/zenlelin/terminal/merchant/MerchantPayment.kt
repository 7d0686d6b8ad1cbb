package space.zenlelin.terminal.merchant

/**
 * One payment received by the merchant; createdAt is in epoch milliseconds.
 */
data class MerchantPayment(
    val id: String,
    val reference: String,
    val amountSen: Int,
    val amountMyr: String,
    val status: String,
    val createdAt: Long,
    val customerPhone: String?
)
