/*
 * Removes a lifecycle observer from its owner when the Compose effect returning this object leaves
 * composition, so the observer stops receiving lifecycle events.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
