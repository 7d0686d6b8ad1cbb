/*
 * Hosts one Compose root screen and drives it through two observable int states: the tab to show
 * and a counter bumped on each resume. The first tab comes from the "open_tab" extra of the
 * launching intent. Later intents that carry the extra replace it, and the screen can also change
 * it through its tab-change callback. When isConsumerFlavor holds, resume and pause report
 * foreground changes to AppLockManager. Resume also refreshes the repository and the keep-alive
 * service when merchant mode is enabled.
 */
package space.zenlelin.terminal

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.fragment.app.FragmentActivity
import space.zenlelin.terminal.data.TerminalRepository
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.notify.ListenerRebind
import space.zenlelin.terminal.p2p.AppLockManager
import space.zenlelin.terminal.service.TerminalKeepAliveService
import space.zenlelin.terminal.service.TerminalNotificationManager
import space.zenlelin.terminal.ui.theme.TerminalTheme

class MainActivity : FragmentActivity() {

    /**
     * Index of the shown tab; it is read inside setContent, so each write from an intent or from
     * onTabChange recomposes the screen.
     */
    private val targetTab = mutableIntStateOf(0)
    /** Bumped on every onResume and passed to [MainRootScreen]. */
    private val resumeTick = mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Init failures are only logged, so the content below is still set.
        try {
            TerminalConfig.init(applicationContext)
            MerchantSessionManager.init(applicationContext)
        } catch (e: Throwable) {
            Log.e("MainActivity", "Init error in onCreate: ${e.message}", e)
        }

        targetTab.intValue = resolveTabFromIntent(intent)

        setContent {
            TerminalTheme {
                MainRootScreen(
                    targetTab = targetTab.intValue,
                    resumeTick = resumeTick.intValue,
                    onTabChange = { targetTab.intValue = it }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Only intents with the extra move the tab, so a plain relaunch keeps the tab the user was
        // on.
        if (intent.hasExtra("open_tab")) {
            targetTab.intValue = resolveTabFromIntent(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isConsumerFlavor(this)) {
            AppLockManager.onAppForegrounded()
        }
        checkAndSyncServices()
        resumeTick.intValue++
    }

    override fun onPause() {
        super.onPause()
        if (isConsumerFlavor(this)) {
            AppLockManager.onAppBackgrounded()
        }
    }

    /**
     * Maps the lowercased "open_tab" extra to a tab index with a separate table per flavor; a
     * missing or unknown name gives 0. Example: "QR" becomes "qr" and gives 1 in the consumer
     * flavor, while "simulator" gives 3 in the other flavor, the same as "tools".
     */
    private fun resolveTabFromIntent(intent: Intent?): Int {
        val consumer = isConsumerFlavor(this)
        val tab = intent?.getStringExtra("open_tab")?.lowercase()
        return if (consumer) {
            when (tab) {
                "history", "activity" -> 2
                "settings", "profile" -> 3
                "pay", "scan", "qr" -> 1
                else -> 0
            }
        } else {
            when (tab) {
                "tools", "devtools" -> 3
                "merchant", "portal" -> 2
                "gateway", "config", "settings" -> 1
                "simulator" -> 3
                else -> 0
            }
        }
    }

    /**
     * Does nothing unless merchant mode is on. The keep-alive service starts only when
     * notification permission and listener access are both granted. A rebind is requested if the
     * listener is not connected. Any error is logged as a warning and never reaches the activity.
     */
    private fun checkAndSyncServices() {
        if (!isMerchantModeEnabled(this)) return
        try {
            TerminalRepository.refresh(this)

            if (TerminalNotificationManager.hasNotificationPermission(this) && ListenerRebind.isAccessGranted(this)) {
                TerminalKeepAliveService.startService(this)
                if (!TerminalRepository.isListenerConnected.value) {
                    ListenerRebind.requestRebind(this)
                }
                // Uses the connection state read at this moment, which may still be false right
                // after a rebind request.
                TerminalNotificationManager.showOrUpdateOngoingNotification(this, TerminalRepository.isListenerConnected.value)
            }
        } catch (e: Throwable) {
            Log.w("MainActivity", "checkAndSyncServices error: ${e.message}")
        }
    }
}
