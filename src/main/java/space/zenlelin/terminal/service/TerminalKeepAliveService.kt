package space.zenlelin.terminal.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import space.zenlelin.terminal.data.TerminalRepository

/**
 * Foreground service that keeps the terminal process alive and shows the ongoing listener
 * notification, updated whenever the listener connects or drops.
 */
class TerminalKeepAliveService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        TerminalRepository.isListenerConnected
            .onEach { TerminalNotificationManager.showOrUpdateOngoingNotification(this, it) }
            .launchIn(scope)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(
            TerminalNotificationManager.ONGOING_NOTIFICATION_ID,
            TerminalNotificationManager.buildOngoingNotification(this, TerminalRepository.isListenerConnected.value)
        )
        return START_STICKY
    }

    override fun onDestroy() {
        isRunning = false
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @Volatile
        var isRunning = false
            private set

        fun startService(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, TerminalKeepAliveService::class.java))
        }

        /** Re-posts the ongoing notification of a running service. */
        fun refresh(context: Context) {
            if (isRunning) startService(context)
        }
    }
}
