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
    @JvmField internal val lambda1: @Composable () -> Unit = P2pTransferModalSheetLambda1
    @JvmField internal val lambda2: @Composable () -> Unit = P2pTransferModalSheetLambda2
    @JvmField internal val lambda3: @Composable () -> Unit = P2pTransferModalSheetLambda3
    @JvmField internal val lambda4: @Composable () -> Unit = P2pTransferModalSheetLambda4
    @JvmField internal val lambda5: @Composable () -> Unit = P2pTransferModalSheetLambda5
    @JvmField internal val lambda6: @Composable () -> Unit = P2pTransferModalSheetLambda6
    /**
     * The receiver type must match the slot it fills: RowScope for row content such as button
     * labels, ColumnScope for column content.
     */
    @JvmField internal val lambda7: @Composable RowScope.() -> Unit = P2pTransferModalSheetLambda7
    @JvmField internal val lambda8: @Composable ColumnScope.() -> Unit = P2pTransferModalSheetLambda8
    @JvmField internal val lambda9: @Composable () -> Unit = P2pTransferModalSheetLambda9
    @JvmField internal val lambda10: @Composable () -> Unit = P2pTransferModalSheetLambda10
    /**
     * These need a RowScope receiver because the label composables they call are RowScope
     * extensions.
     */
    @JvmField internal val lambda11: @Composable RowScope.() -> Unit = { CancelText() }
    @JvmField internal val lambda12: @Composable RowScope.() -> Unit = { SavePinText() }
    /**
     * These are plain lambdas because BackIcon and BiometricIcon need no scope.
     */
    @JvmField internal val lambda13: @Composable () -> Unit = { BackIcon() }
    @JvmField internal val lambda14: @Composable () -> Unit = { BiometricIcon() }
    @JvmField internal val lambda15: @Composable RowScope.() -> Unit = { DoneText() }
    @JvmField internal val lambda16: @Composable RowScope.() -> Unit = { ShareReceiptContent() }
    @JvmField internal val lambda17: @Composable RowScope.() -> Unit = { TryAgainText() }
    @JvmField internal val lambda18: @Composable RowScope.() -> Unit = P2pTransferModalSheetLambda18
}

// Field labels, placeholders and button contents of the transfer sheet.
internal val P2pTransferModalSheetLambda1: @Composable () -> Unit = { Text("Amount (RM)") }
internal val P2pTransferModalSheetLambda2: @Composable () -> Unit = { Text("0.00", color = Color(0xFF4B5563)) }
internal val P2pTransferModalSheetLambda3: @Composable () -> Unit = { Text("Note (optional)") }
internal val P2pTransferModalSheetLambda4: @Composable () -> Unit = { Text("What is it for?", color = Color(0xFF4B5563)) }
internal val P2pTransferModalSheetLambda5: @Composable () -> Unit = { Text("6-digit PIN") }
internal val P2pTransferModalSheetLambda6: @Composable () -> Unit = { Text("New 6-digit PIN") }
internal val P2pTransferModalSheetLambda7: @Composable RowScope.() -> Unit = {
    Text("Continue", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
internal val P2pTransferModalSheetLambda8: @Composable ColumnScope.() -> Unit = {
    CircularProgressIndicator(modifier = Modifier.size(40.dp), color = Color(0xFF38BDF8))
    Spacer(Modifier.height(14.dp))
    Text("Processing payment…", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}
internal val P2pTransferModalSheetLambda9: @Composable () -> Unit = { Text("Confirm PIN") }
internal val P2pTransferModalSheetLambda10: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Close", modifier = Modifier.size(20.dp), tint = Color(0xFF94A3B8))
}
internal val P2pTransferModalSheetLambda18: @Composable RowScope.() -> Unit = {
    Text("Confirm & Pay", color = Color.White, fontWeight = FontWeight.Bold)
}
