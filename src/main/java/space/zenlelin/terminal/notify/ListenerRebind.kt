package space.zenlelin.terminal.notify

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.service.notification.NotificationListenerService
import androidx.core.app.NotificationManagerCompat

/** Notification access for [TerminalNotificationListener]. */
object ListenerRebind {
    fun isAccessGranted(context: Context): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

    /** Asks the system to bind the listener again after it was dropped. */
    fun requestRebind(context: Context) {
        NotificationListenerService.requestRebind(ComponentName(context, TerminalNotificationListener::class.java))
    }

    /** Opens the system screen where notification access is granted. */
    fun openAccessSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
