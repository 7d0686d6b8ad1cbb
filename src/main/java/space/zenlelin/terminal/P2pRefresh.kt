package space.zenlelin.terminal

import android.content.Context
import space.zenlelin.terminal.p2p.P2pApiClient

/**
 * Triggers a P2P data refresh.
 */
suspend fun refreshP2p(context: Context) {
    // Suspends until the P2P client finishes its refresh.
    P2pApiClient.refresh(context)
}
