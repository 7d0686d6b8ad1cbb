package space.zenlelin.terminal.p2p.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Hands the scanned text on, then keeps the scanner paused for two seconds
 * before it may accept the next code.
 */
suspend fun resumeScanAfterDelay(
    onQrScanned: (String) -> Unit,
    text: String,
    isProcessing: MutableState<Boolean>,
) {
    // The callback runs before the pause, so the code is handled at once and only the next scan
    // waits.
    onQrScanned(text)
    delay(2000)
    // Clearing the flag only after the delay lets the scanner accept a new code again.
    isProcessing.value = false
}
