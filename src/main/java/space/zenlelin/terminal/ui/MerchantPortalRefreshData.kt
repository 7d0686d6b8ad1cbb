package space.zenlelin.terminal.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.merchant.MerchantApiClient
import space.zenlelin.terminal.merchant.MerchantBalance
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.merchant.MerchantProfile
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.merchant.WithdrawalItem

/**
 * authState must be LoggedIn, or the cast below throws before any request is made. Calls run one
 * after another, so isLoading stays true until the last one finishes.
 */
suspend fun refreshData(
    context: Context,
    authState: MerchantSessionManager.AuthState,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    balance: MutableState<MerchantBalance?>,
    withdrawals: MutableState<List<WithdrawalItem>>,
    minWithdrawalSen: MutableIntState,
    payments: MutableState<List<MerchantPayment>>,
    profile: MutableState<MerchantProfile?>,
    adminWithdrawals: MutableState<List<WithdrawalItem>>
) {
    isLoading.value = true
    errorMsg.value = null
    val baseUrl = TerminalConfig.baseUrl(context)
    // The cast throws ClassCastException for any other AuthState, after isLoading has already been
    // set to true.
    val logged = authState as MerchantSessionManager.AuthState.LoggedIn

    // Owners only see the admin withdrawal queue
    if (logged.role == "owner") {
        // Only this failure is reported for owners. Merchant balances, payments and profile are
        // never loaded on this path.
        MerchantApiClient.getAdminWithdrawals(baseUrl, logged.sessionToken)
            .onSuccess { adminWithdrawals.value = it }
            .onFailure { errorMsg.value = it.message }
        isLoading.value = false
        return
    }

    // 1. Fetch Summary
    MerchantApiClient.getSummary(baseUrl, logged.sessionToken)
        .onSuccess { balance.value = it }
        .onFailure { errorMsg.value = it.message }

    // 2. Fetch Withdrawals
    MerchantApiClient.getWithdrawals(baseUrl, logged.sessionToken)
        .onSuccess { (items, minSen) ->
            withdrawals.value = items
            // The minimum comes from the same response as the list, so both update together or
            // neither does.
            minWithdrawalSen.intValue = minSen
        }
        .onFailure { errorMsg.value = errorMsg.value ?: it.message }

    // 3. Fetch Payments (History)
    MerchantApiClient.getPayments(baseUrl, logged.sessionToken)
        .onSuccess { payments.value = it }
        .onFailure { errorMsg.value = errorMsg.value ?: it.message }

    // 4. Fetch Profile
    MerchantApiClient.getProfile(baseUrl, logged.sessionToken)
        .onSuccess { profile.value = it }
        .onFailure { errorMsg.value = errorMsg.value ?: it.message }

    // A failure in any step keeps that step's earlier values; errorMsg shows the first one.
    isLoading.value = false
}
