/*
 * Holds a merchant's id, legal name, bank details and payout QR settings.
 */
package space.zenlelin.terminal.merchant

data class MerchantProfile(
    val id: Int,
    val legalName: String?,
    val bankName: String?,
    val bankAccount: String?,
    val payoutEnabled: Boolean,
    val payoutQrType: String?,
    val payoutQrFilename: String?
)
