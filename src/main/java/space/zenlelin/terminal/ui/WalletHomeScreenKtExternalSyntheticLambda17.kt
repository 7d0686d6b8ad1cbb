package space.zenlelin.terminal.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import space.zenlelin.terminal.ui.theme.FintechColors

// Builds the home screen's lazy list from the captured screen state.
class WalletHomeScreenKtExternalSyntheticLambda17(
    val showSoundboxDemoNotice: Boolean,
    val showLowBalanceBanner: Boolean,
    val context: Context,
    val coroutineScope: CoroutineScope,
    val onMarkSoundboxAlertSeen: () -> Unit,
    val walletBalance: Double,
    val animatedWalletBalance: State<*>,
    val animatedTngBalance: State<*>,
    val kycAlertAnimatable: MutableState<*>,
    val transactions: MutableState<*>,
    val merchantTxAmount: State<*>,
    val selectedScannedTxState: MutableState<*>,
    val selectedScannedProofState: MutableState<*>,
    val onOpenWallet: () -> Unit,
    val onOpenTerminal: () -> Unit,
    val showTxDurationDialog: MutableState<*>,
    val colors: FintechColors,
    val selectedKycOptionState: State<*>,
    val isLazyMenuOpen: Function1<*, *>,
    val amountInputString: State<*>,
    val imagePacketBytes: Function1<*, *>
) : (LazyListScope) -> Unit {

    /**
     * Arguments are passed by position, with scope last. Many fields share a type (State<*>,
     * MutableState<*>, Function1<*, *>), so two swapped arguments still type-check. walletBalance
     * is fixed when this object is built, while the State fields can change afterwards.
     */
    override fun invoke(scope: LazyListScope) {
        return HomeLazyListContent(showSoundboxDemoNotice, showLowBalanceBanner, context, coroutineScope, onMarkSoundboxAlertSeen, walletBalance, animatedWalletBalance, animatedTngBalance, kycAlertAnimatable, transactions, merchantTxAmount, selectedScannedTxState, selectedScannedProofState, onOpenWallet, onOpenTerminal, showTxDurationDialog, colors, selectedKycOptionState, isLazyMenuOpen, amountInputString, imagePacketBytes, scope)
    }
}
