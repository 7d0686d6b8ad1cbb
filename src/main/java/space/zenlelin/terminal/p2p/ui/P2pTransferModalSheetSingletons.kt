package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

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
