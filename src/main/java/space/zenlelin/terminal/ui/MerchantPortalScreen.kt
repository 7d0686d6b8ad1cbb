package space.zenlelin.terminal.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import space.zenlelin.terminal.merchant.MerchantBalance
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.merchant.MerchantProfile
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.merchant.WithdrawalItem

// Reloads the portal data, but only while a merchant is logged in.
private fun refreshOnLogin(
    scope: CoroutineScope,
    authState: State<MerchantSessionManager.AuthState>,
    ctx: Context,
    balance: MutableState<MerchantBalance>,
    withdrawals: MutableState<List<WithdrawalItem>>,
    payments: MutableState<List<MerchantPayment>>,
    profile: MutableState<MerchantProfile>,
    page: MutableIntState,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    refreshing: MutableState<Boolean>,
) {
    // Reads the auth state once so the smart cast to LoggedIn holds and the coroutine refreshes
    // for the session seen at call time, even if the state changes before it runs.
    val authSnapshot = authState.value
    // When no merchant is logged in nothing is launched, so the portal state is left as it was.
    if (authSnapshot is MerchantSessionManager.AuthState.LoggedIn) {
        scope.launch {
            refreshData(
                ctx,
                authSnapshot,
                balance,
                withdrawals,
                payments,
                profile,
                page,
                loading,
                error,
                refreshing
            )
        }
    }
}

/**
 * Starts the withdrawal request without blocking the caller; the work stops if the scope is
 * cancelled.
 */
private fun submitWithdrawal(
    scope: CoroutineScope,
    ctx: Context,
    loggedIn: MerchantSessionManager.AuthState.LoggedIn,
    onDone: () -> Unit,
    dialogVisible: MutableState<Boolean>,
    amount: Int,
    bankName: String,
    bankAccount: String,
    method: String,
) {
    // The request runs inside the scope, so leaving the screen can cancel it partway.
    scope.launch {
        submitWithdrawalRequest(
            ctx,
            loggedIn,
            amount,
            bankName,
            bankAccount,
            method,
            onDone,
            dialogVisible
        )
    }
}

/**
 * Requires a LoggedIn state, so a review can't be sent without a session; reason and reference may
 * be null.
 */
private fun reviewWithdrawal(
    scope: CoroutineScope,
    ctx: Context,
    loggedIn: MerchantSessionManager.AuthState.LoggedIn,
    item: WithdrawalItem,
    onDone: () -> Unit,
    dialogVisible: MutableState<Boolean>,
    decision: String,
    reason: String?,
    reference: String?,
) {
    scope.launch {
        reviewWithdrawalRequest(
            ctx,
            loggedIn,
            item,
            decision,
            reason,
            reference,
            onDone,
            dialogVisible
        )
    }
}
