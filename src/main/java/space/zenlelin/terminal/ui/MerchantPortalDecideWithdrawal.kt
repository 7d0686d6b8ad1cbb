/*
 * Sends an admin's decision on a single withdrawal to the merchant API with the session and CSRF
 * tokens. On success it clears the modal state, shows a short toast and calls refreshData. On
 * failure it only shows a long toast with the error, so the modal stays open.
 */
package space.zenlelin.terminal.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.merchant.MerchantApiClient
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.merchant.WithdrawalItem

suspend fun decideWithdrawal(
    context: Context,
    logged: MerchantSessionManager.AuthState.LoggedIn,
    item: WithdrawalItem,
    decision: String,
    payoutRef: String?,
    reason: String?,
    refreshData: () -> Unit,
    showAdminDecisionModal: MutableState<WithdrawalItem?>
) {
    MerchantApiClient.decideAdminWithdrawal(
        TerminalConfig.baseUrl(context),
        logged.sessionToken,
        logged.csrfToken,
        item.id,
        decision,
        payoutRef,
        reason
    ).onSuccess {
        showAdminDecisionModal.value = null
        // The decision string is echoed unchanged into this message.
        Toast.makeText(context, "Withdrawal $decision recorded!", Toast.LENGTH_SHORT).show()
        refreshData()
    }.onFailure { e ->
        Toast.makeText(context, "Decision failed: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
