package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each property holds one shared composable lambda. The block captures no state, so a single
 * instance can be reused by every composition instead of a new one being created on each
 * recomposition.
 */
internal object `ComposableSingletons$P2pWithdrawModalSheetKt` {
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_1: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -186892034,
        false,
        P2pWithdrawModalSheetLambda1,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_2: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1826817497,
        false,
        P2pWithdrawModalSheetLambda5,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_3: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -659894169,
        false,
        P2pWithdrawModalSheetLambda6,
    ) as (RowScope, Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_4: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1819178699,
        false,
        P2pWithdrawModalSheetLambda7,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_5: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        170828571,
        false,
        P2pWithdrawModalSheetLambda8,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_6: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1802398193,
        false,
        P2pWithdrawModalSheetLambda9,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_7: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        205842808,
        false,
        P2pWithdrawModalSheetLambda10,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_8: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -762118121,
        false,
        P2pWithdrawModalSheetLambda11,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_9: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1706612454,
        false,
        P2pWithdrawModalSheetLambda12,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_10: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1975004748,
        false,
        P2pWithdrawModalSheetLambda2,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_11: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -634720625,
        false,
        P2pWithdrawModalSheetLambda3,
    ) as (RowScope, Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_12: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1187771078,
        false,
        P2pWithdrawModalSheetLambda4,
    ) as (RowScope, Composer, Int) -> Unit
}

// The fixed pieces of the withdraw sheet: its drag handle, placeholders, icons and button labels.
@OptIn(ExperimentalMaterial3Api::class)
internal val P2pWithdrawModalSheetLambda1: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }
internal val P2pWithdrawModalSheetLambda2: @Composable () -> Unit = {
    Text("e.g. 1234567890", color = Color(0xFF475569), fontSize = 11.sp)
}
internal val P2pWithdrawModalSheetLambda3: @Composable RowScope.() -> Unit = {
    Text("Close", color = Color(0xFF94A3B8))
}
internal val P2pWithdrawModalSheetLambda4: @Composable RowScope.() -> Unit = {
    Text("Return to Wallet", fontWeight = FontWeight.Bold)
}
internal val P2pWithdrawModalSheetLambda5: @Composable () -> Unit = {
    Text("e.g. +60123456789", color = Color(0xFF475569), fontSize = 11.sp)
}
internal val P2pWithdrawModalSheetLambda6: @Composable RowScope.() -> Unit = { Text("Verify pin") }
internal val P2pWithdrawModalSheetLambda7: @Composable () -> Unit = { Text("6 Digit PIN") }
internal val P2pWithdrawModalSheetLambda8: @Composable () -> Unit = { Text("••••••") }
internal val P2pWithdrawModalSheetLambda9: @Composable () -> Unit = {
    Icon(Icons.Default.Lock, null, Modifier.size(36.dp), tint = Color(0xFF38BDF8))
}
internal val P2pWithdrawModalSheetLambda10: @Composable () -> Unit = {
    Icon(Icons.Outlined.CheckCircle, null, Modifier.size(24.dp), tint = Color(0xFF34D399))
}
internal val P2pWithdrawModalSheetLambda11: @Composable () -> Unit = {
    Icon(Icons.Outlined.AccountBalance, null, Modifier.size(20.dp), tint = Color(0xFF94A3B8))
}
internal val P2pWithdrawModalSheetLambda12: @Composable () -> Unit = {
    Icon(Icons.Outlined.QrCode2, null, Modifier.size(20.dp), tint = Color(0xFF94A3B8))
}
