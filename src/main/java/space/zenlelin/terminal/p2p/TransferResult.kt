package space.zenlelin.terminal.p2p

/**
 * Outcome of one transfer attempt as the transfer sheet shows it.
 */
sealed class TransferResult {
    data class Success(val receipt: TransferSuccessReceipt) : TransferResult()
    data class Failure(val message: String) : TransferResult()
}
