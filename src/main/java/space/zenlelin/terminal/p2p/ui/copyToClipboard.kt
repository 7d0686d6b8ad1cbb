package space.zenlelin.terminal.p2p.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/** Copies text to the clipboard under the given label, with a haptic tick and a toast. */
internal fun copyToClipboard(
    haptic: HapticFeedback,
    context: Context,
    label: String,
    text: String,
    toast: String,
) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
}
