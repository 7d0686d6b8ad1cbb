/*
 * Holds the fixed content for the P2P transfer sheet as composable lambdas: field labels and
 * placeholders, button labels, icons and a processing indicator. Most bodies are top-level
 * properties further down, and the object's fields point at them. The rest wrap the small
 * extension composables from the neighbouring files. Each field keeps one lambda instance for the
 * process lifetime, so a caller can hand the same instance to a slot parameter on every
 * recomposition instead of building a new lambda. The receiver type of each lambda sets where it
 * can be used: RowScope ones go in row slots such as button content, and the ColumnScope one goes
 * in a column.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared composable lambdas used by the P2P transfer modal sheet.
 */
@Suppress("FunctionName", "RedundantVisibilityModifier")
internal object P2pTransferModalSheetSingletons {
    @JvmField internal val amountLabel: @Composable () -> Unit = transferAmountLabelContent
    @JvmField internal val amountPlaceholder: @Composable () -> Unit = transferAmountPlaceholderContent
    @JvmField internal val noteLabel: @Composable () -> Unit = transferNoteLabelContent
    @JvmField internal val notePlaceholder: @Composable () -> Unit = transferNotePlaceholderContent
    @JvmField internal val pinLabel: @Composable () -> Unit = transferPinLabelContent
    @JvmField internal val newPinLabel: @Composable () -> Unit = transferNewPinLabelContent
    @JvmField internal val continueLabel: @Composable RowScope.() -> Unit = transferContinueLabelContent
    @JvmField internal val processingIndicator: @Composable ColumnScope.() -> Unit = transferProcessingIndicatorContent
    @JvmField internal val confirmPinLabel: @Composable () -> Unit = transferConfirmPinLabelContent
    @JvmField internal val closeIcon: @Composable () -> Unit = transferCloseIconContent
    /**
     * These wrap the named RowScope extension functions. The lambda's RowScope receiver is what
     * makes calling them here legal.
     */
    @JvmField internal val cancelLabel: @Composable RowScope.() -> Unit = { CancelText() }
    @JvmField internal val savePinLabel: @Composable RowScope.() -> Unit = { SavePinText() }
    @JvmField internal val backIcon: @Composable () -> Unit = { BackIcon() }
    @JvmField internal val biometricIcon: @Composable () -> Unit = { BiometricIcon() }
    @JvmField internal val doneLabel: @Composable RowScope.() -> Unit = { DoneText() }
    @JvmField internal val shareReceiptLabel: @Composable RowScope.() -> Unit = { ShareReceiptContent() }
    @JvmField internal val tryAgainLabel: @Composable RowScope.() -> Unit = { TryAgainText() }
    /**
     * Unlike the wrapped labels above, this field reuses a top-level lambda defined in this file.
     */
    @JvmField internal val confirmAndPayLabel: @Composable RowScope.() -> Unit = transferConfirmAndPayLabelContent
}

// Field labels, placeholders and button contents of the transfer sheet.
internal val transferAmountLabelContent: @Composable () -> Unit = { Text("Amount (RM)") }
/**
 * Placeholders use a darker grey than the default text, so they read as hints rather than entered
 * values.
 */
internal val transferAmountPlaceholderContent: @Composable () -> Unit = { Text("0.00", color = Color(0xFF4B5563)) }
internal val transferNoteLabelContent: @Composable () -> Unit = { Text("Note (optional)") }
internal val transferNotePlaceholderContent: @Composable () -> Unit = { Text("What is it for?", color = Color(0xFF4B5563)) }
/**
 * The six-digit wording is only a label; nothing here checks the PIN length.
 */
internal val transferPinLabelContent: @Composable () -> Unit = { Text("6-digit PIN") }
internal val transferNewPinLabelContent: @Composable () -> Unit = { Text("New 6-digit PIN") }
/**
 * Continue uses 15 sp bold white, the same size and weight as the Try Again label.
 */
internal val transferContinueLabelContent: @Composable RowScope.() -> Unit = {
    Text("Continue", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
/**
 * The spinner, a 14 dp gap and the caption stack vertically inside the column the caller supplies
 * through the ColumnScope receiver.
 */
internal val transferProcessingIndicatorContent: @Composable ColumnScope.() -> Unit = {
    CircularProgressIndicator(modifier = Modifier.size(40.dp), color = Color(0xFF38BDF8))
    Spacer(Modifier.height(14.dp))
    Text("Processing payment…", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}
internal val transferConfirmPinLabelContent: @Composable () -> Unit = { Text("Confirm PIN") }
/**
 * The close icon uses the same slate grey as the Cancel label.
 */
internal val transferCloseIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Close", modifier = Modifier.size(20.dp), tint = Color(0xFF94A3B8))
}
internal val transferConfirmAndPayLabelContent: @Composable RowScope.() -> Unit = {
    Text("Confirm & Pay", color = Color.White, fontWeight = FontWeight.Bold)
}
