package space.zenlelin.terminal.p2p

/**
 * Outcome of one transfer attempt as the transfer sheet shows it.
 */
sealed class TransferGatewayResult {
    data class Success(val receipt: TransferSuccessReceipt) : TransferGatewayResult()
    data class Failure(val message: String) : TransferGatewayResult()
}
