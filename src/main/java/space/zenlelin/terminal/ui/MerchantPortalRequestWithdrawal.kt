/*
 * Submits a withdrawal request for amountSen with the bank details and method, authenticated by
 * the session and CSRF tokens. Success hides the withdraw modal, shows a toast with the returned
 * item's reference and calls refreshData. Failure only shows the error message and leaves the
 * modal open.
 */
package space.zenlelin.terminal.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.merchant.MerchantApiClient
import space.zenlelin.terminal.merchant.MerchantSessionManager

suspend fun requestWithdrawal(
    context: Context,
    logged: MerchantSessionManager.AuthState.LoggedIn,
    amountSen: Int,
    bankName: String,
    bankAccount: String,
    method: String,
    refreshData: () -> Unit,
    showWithdrawModal: MutableState<Boolean>
) {
    MerchantApiClient.requestWithdrawal(
        TerminalConfig.baseUrl(context),
        logged.sessionToken,
        logged.csrfToken,
        amountSen,
        bankName,
        bankAccount,
        method
    ).onSuccess { item ->
        showWithdrawModal.value = false
        // The reference comes from the item the server returns, not from any local value.
        Toast.makeText(context, "Withdrawal ${item.reference} requested!", Toast.LENGTH_LONG).show()
        refreshData()
    }.onFailure { e ->
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
