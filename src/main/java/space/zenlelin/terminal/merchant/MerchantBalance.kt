package space.zenlelin.terminal.merchant

/**
 * The settlement summary: amounts in sen, with the server's own ringgit text ("12.34") beside them.
 */
data class MerchantBalance(
    val availableSen: Int,
    val grossReceivedSen: Int,
    val withdrawnSen: Int,
    val reservedSen: Int,
    val availableMyr: String,
    val grossReceivedMyr: String,
    val withdrawnMyr: String,
    val reservedMyr: String
)
