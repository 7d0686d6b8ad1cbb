package space.zenlelin.terminal.p2p

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.merchant.MerchantSessionManager

/**
 * Locks the wallet when the app comes back from the background while a signed-in wallet user has
 * a PIN; P2pLockScreen clears the lock.
 */
object AppLockManager {

    private val _isLocked = MutableStateFlow(false)
    val isLocked: StateFlow<Boolean> = _isLocked.asStateFlow()

    private var wasBackgrounded = false

    fun onAppBackgrounded() {
        wasBackgrounded = true
    }

    fun onAppForegrounded() {
        if (!wasBackgrounded) return
        wasBackgrounded = false
        if (shouldLock()) {
            _isLocked.value = true
        }
    }

    fun unlock() {
        _isLocked.value = false
    }

    /** A loaded wallet tells whether the user has a PIN; before it loads, the saved PIN does. */
    private fun shouldLock(): Boolean {
        if (MerchantSessionManager.authState.value !is MerchantSessionManager.AuthState.LoggedIn) return false
        val wallet = P2pApiClient.walletFlow.value
        return wallet?.hasPin ?: !TerminalConfig.getSavedPin(TerminalConfig.context()).isNullOrBlank()
    }
}
