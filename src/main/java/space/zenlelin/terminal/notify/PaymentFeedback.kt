package space.zenlelin.terminal.notify

import android.content.Context
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log

/** Plays the notification sound once to announce a payment. */
fun playPaymentChime(context: Context) {
    try {
        RingtoneManager.getRingtone(
            context.applicationContext,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        )?.play()
    } catch (e: Exception) {
        Log.w("PaymentFeedback", "Chime failed: ${e.message}")
    }
}

/** A short double buzz for a payment. */
fun vibratePayment(context: Context) {
    val vibrator = context.getSystemService(Vibrator::class.java) ?: return
    if (vibrator.hasVibrator()) {
        vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 120, 80, 120), -1))
    }
}
