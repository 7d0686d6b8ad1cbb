package space.zenlelin.terminal.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import space.zenlelin.terminal.merchant.MerchantBalance
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.merchant.MerchantProfile
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.merchant.WithdrawalItem

// Readers and writers for the remembered state of the portal screen, the login view and the dialogs.
private fun readAuthState(state: State<MerchantSessionManager.AuthState>): MerchantSessionManager.AuthState {
    // Reading value here inside a composable subscribes that caller, so it recomposes whenever the
    // auth state changes.
    return state.value
}

private fun setPortalSelectedId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setPortalBalance(state: MutableState<MerchantBalance?>, value: MerchantBalance?) {
    state.value = value
}

/**
 * Readers are notified only when a new list is assigned, so callers must pass a fresh list rather
 * than change the old one in place.
 */
private fun setPortalWithdrawals(state: MutableState<List<WithdrawalItem>>, value: List<WithdrawalItem>) {
    state.value = value
}

private fun setPortalPayments(state: MutableState<List<MerchantPayment>>, value: List<MerchantPayment>) {
    state.value = value
}

private fun setPortalProfile(state: MutableState<MerchantProfile?>, value: MerchantProfile?) {
    state.value = value
}

/**
 * intValue writes the Int without boxing, and readers of this state recompose on the change.
 */
private fun setPortalTab(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setPortalMessage(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Like the other list setters, only a new list reference notifies readers.
 */
private fun setPortalPendingWithdrawals(state: MutableState<List<WithdrawalItem>>, value: List<WithdrawalItem>) {
    state.value = value
}

/**
 * Null here clears the chosen item, so any view shown only while an item is set goes away.
 */
private fun setPortalDecisionItem(state: MutableState<WithdrawalItem?>, value: WithdrawalItem?) {
    state.value = value
}

private fun setPortalDialogIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setLoggedOutEmail(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setLoggedOutPassword(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setLoggedOutCode(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRequestAmount(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRequestCurrency(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRequestAccount(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRequestNote(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRequestDetails(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * A read taken in a click handler is a snapshot at that moment and does not subscribe the handler
 * to later changes.
 */
private fun readDecisionStatus(state: MutableState<String>): String {
    return state.value
}

private fun readDecisionComment(state: MutableState<String>): String {
    return state.value
}

private fun readDecisionReference(state: MutableState<String>): String {
    return state.value
}

private fun setDecisionStatus(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDecisionComment(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDecisionReference(state: MutableState<String>, value: String) {
    state.value = value
}
