package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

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
        `ComposableSingletons$P2pWithdrawModalSheetKt$1`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_2: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1826817497,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$5`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_3: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -659894169,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$6`.INSTANCE,
    ) as (RowScope, Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_4: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1819178699,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$7`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_5: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        170828571,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$8`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_6: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1802398193,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$9`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_7: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        205842808,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$10`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_8: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -762118121,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$11`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_9: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1706612454,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$12`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_10: (composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -1975004748,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$2`.INSTANCE,
    ) as (Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_11: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        -634720625,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$3`.INSTANCE,
    ) as (RowScope, Composer, Int) -> Unit
    @Suppress("ktlint:standard:function-naming")
    internal val lambda_12: (scope: RowScope, composer: Composer, changed: Int) -> Unit = composableLambdaInstance(
        1187771078,
        false,
        `ComposableSingletons$P2pWithdrawModalSheetKt$4`.INSTANCE,
    ) as (RowScope, Composer, Int) -> Unit
}
