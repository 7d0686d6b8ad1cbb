/*
 * Shows KryzPayAuthScreen and passes the success callback straight through, adding nothing.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.runtime.Composable
import space.zenlelin.terminal.ui.KryzPayAuthScreen

@Composable
fun P2pAuthScreen(
    onAuthSuccess: () -> Unit
) {
    KryzPayAuthScreen(onAuthSuccess)
}
