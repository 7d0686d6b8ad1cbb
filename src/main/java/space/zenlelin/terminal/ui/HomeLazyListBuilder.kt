/*
 * Stores twenty-one values from the home screen (flags, State and MutableState holders, callbacks
 * and colours) and acts as a LazyListScope -> Unit content lambda that hands them all, with the
 * scope it gets, to HomeLazyListContent.
 */
package space.zenlelin.terminal.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import space.zenlelin.terminal.ui.theme.FintechColors

// Builds the home screen's lazy list from the captured screen state.
class HomeLazyListBuilder(
    val showSoundboxDemoNotice: Boolean,
    val showLowBalanceBanner: Boolean,
    val context: Context,
    val coroutineScope: CoroutineScope,
    val onMarkSoundboxAlertSeen: () -> Unit,
    val walletBalance: Double,
    val animatedWalletBalance: State<*>,
    val animatedWalletBalanceCopy: State<*>,
    val pinReminderDismissedState: MutableState<*>,
    val transactions: MutableState<*>,
    val walletState: State<*>,
    val selectedTransferState: MutableState<*>,
    val selectedReceiptState: MutableState<*>,
    val onOpenActivity: () -> Unit,
    val onOpenTerminal: () -> Unit,
    val paymentQrDismissed: MutableState<*>,
    val colors: FintechColors,
    val walletStateCopy: State<*>,
    val onReceiptClickCopy: Function1<*, *>,
    val walletStateCopy2: State<*>,
    val onReceiptClick: Function1<*, *>
) : (LazyListScope) -> Unit {

    /**
     * walletBalance and the two show flags are plain values fixed when this builder was made,
     * while the State fields are passed as holders, so their current contents reach
     * HomeLazyListContent on every call.
     */
    override fun invoke(scope: LazyListScope) {
        // The scope goes last; field order must stay in step with HomeLazyListContent, since three
        // State<*> fields and two Function1 callbacks share types and a swap would still compile.
        return HomeLazyListContent(showSoundboxDemoNotice, showLowBalanceBanner, context, coroutineScope, onMarkSoundboxAlertSeen, walletBalance, animatedWalletBalance, animatedWalletBalanceCopy, pinReminderDismissedState, transactions, walletState, selectedTransferState, selectedReceiptState, onOpenActivity, onOpenTerminal, paymentQrDismissed, colors, walletStateCopy, onReceiptClickCopy, walletStateCopy2, onReceiptClick, scope)
    }
}
