/*
 * Wraps fixed pieces of a withdraw bottom sheet (a drag handle, input placeholders, icons and
 * button labels) as shared composable lambda instances that other composables can pass as slot
 * content. Each property of the object calls composableLambdaInstance with a constant integer key,
 * a tracked flag of false and one of the top-level @Composable lambdas declared further down. It
 * then casts the result to a plain function type that takes a Composer and a changed bitmask. The
 * object reads those top-level values while it initializes, so each wrapped lambda has to remain a
 * file-level value.
 */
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
 * Keeping each wrapped lambda in an object property creates it once, so every call site reuses the
 * same instance rather than building a new lambda each time it composes.
 */
internal object P2pWithdrawModalSheetSingletons {
    @Suppress("ktlint:standard:function-naming")
    internal val dragHandle: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -186892034,
        false,
        withdrawDragHandleContent,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val phonePlaceholder: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1826817497,
        false,
        withdrawPhonePlaceholderContent,
    ) as (Composer, Int) -> Unit
    /**
     * Labels meant for a RowScope slot, such as button content, receive the scope as an extra
     * first parameter, so their cast type has three arguments instead of two.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val verifyPinLabel: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -659894169,
        false,
        withdrawVerifyPinLabelContent,
    ) as (RowScope, Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val pinLabel: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1819178699,
        false,
        withdrawPinLabelContent,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val pinPlaceholder: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        170828571,
        false,
        withdrawPinPlaceholderContent,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lockIcon: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1802398193,
        false,
        withdrawLockIconContent,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val successIcon: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        205842808,
        false,
        withdrawSuccessIconContent,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val bankIcon: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -762118121,
        false,
        withdrawBankIconContent,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val qrIcon: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1706612454,
        false,
        withdrawQrIconContent,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val accountNumberPlaceholder: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1975004748,
        false,
        withdrawAccountNumberPlaceholderContent,
    ) as (Composer, Int) -> Unit
    /**
     * Like verifyPinLabel, this label and the next one take the RowScope first, because their
     * source lambdas are declared with a RowScope receiver.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val closeLabel: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -634720625,
        false,
        withdrawCloseLabelContent,
    ) as (RowScope, Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val returnToWalletLabel: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1187771078,
        false,
        withdrawReturnToWalletLabelContent,
    ) as (RowScope, Composer, Int) -> Unit
}

// The fixed pieces of the withdraw sheet: its drag handle, placeholders, icons and button labels.
@OptIn(ExperimentalMaterial3Api::class)
internal val withdrawDragHandleContent: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }
/**
 * Hint text for the account number field, drawn at 11.sp in the same muted color as the phone
 * placeholder below.
 */
internal val withdrawAccountNumberPlaceholderContent: @Composable () -> Unit = {
    Text("e.g. 1234567890", color = Color(0xFF475569), fontSize = 11.sp)
}
internal val withdrawCloseLabelContent: @Composable RowScope.() -> Unit = {
    Text("Close", color = Color(0xFF94A3B8))
}
internal val withdrawReturnToWalletLabelContent: @Composable RowScope.() -> Unit = {
    Text("Return to Wallet", fontWeight = FontWeight.Bold)
}
internal val withdrawPhonePlaceholderContent: @Composable () -> Unit = {
    Text("e.g. +60123456789", color = Color(0xFF475569), fontSize = 11.sp)
}
/**
 * The RowScope receiver is not used here; the Text is simply emitted into whatever row hosts it.
 */
internal val withdrawVerifyPinLabelContent: @Composable RowScope.() -> Unit = { Text("Verify pin") }
internal val withdrawPinLabelContent: @Composable () -> Unit = { Text("6 Digit PIN") }
/**
 * Six bullet characters, matching the six-digit length named in the PIN label above.
 */
internal val withdrawPinPlaceholderContent: @Composable () -> Unit = { Text("••••••") }
/**
 * Passing null as the contentDescription gives the icon no accessibility label, so screen readers
 * treat it as decorative; the three icons below do the same.
 */
internal val withdrawLockIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Lock, null, Modifier.size(36.dp), tint = Color(0xFF38BDF8))
}
/**
 * Each icon has its own size: the lock is 36.dp, the success check 24.dp, and the bank and QR
 * icons 20.dp. The bank and QR icons share the close label's grey tint.
 */
internal val withdrawSuccessIconContent: @Composable () -> Unit = {
    Icon(Icons.Outlined.CheckCircle, null, Modifier.size(24.dp), tint = Color(0xFF34D399))
}
internal val withdrawBankIconContent: @Composable () -> Unit = {
    Icon(Icons.Outlined.AccountBalance, null, Modifier.size(20.dp), tint = Color(0xFF94A3B8))
}
internal val withdrawQrIconContent: @Composable () -> Unit = {
    Icon(Icons.Outlined.QrCode2, null, Modifier.size(20.dp), tint = Color(0xFF94A3B8))
}
