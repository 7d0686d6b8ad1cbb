package space.zenlelin.terminal.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.merchant.ApproveWithdrawalRequest
import space.zenlelin.terminal.merchant.CreateWithdrawalRequest
import space.zenlelin.terminal.merchant.MerchantBalance
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.merchant.MerchantProfile
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.components.ErrorState
import space.zenlelin.terminal.ui.components.HomeScreenSkeleton
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme

@Composable
public fun MerchantPortalScreen(onNavigateToSettings: () -> Unit) {
    val context = LocalContext.current
    val colors = FintechTheme.colors
    val scope = rememberCoroutineScope()
    val authStateHolder = MerchantSessionManager.authState.collectAsState()
    val authState by authStateHolder

    // Config state
    val baseUrl = remember { mutableStateOf(TerminalConfig.baseUrl(context)) }

    // Portal state
    val balanceState = remember { mutableStateOf<MerchantBalance?>(null) }
    val withdrawalsState = remember { mutableStateOf<List<WithdrawalItem>>(emptyList()) }
    val paymentsState = remember { mutableStateOf<List<MerchantPayment>>(emptyList()) }
    val profileState = remember { mutableStateOf<MerchantProfile?>(null) }
    val refreshIntervalState = remember { mutableIntStateOf(1000) }
    val isLoadingState = remember { mutableStateOf(false) }

    // Error, amount visibility and owner queue state
    val errorState = remember { mutableStateOf<String?>(null) }
    val showAmountsState = remember { mutableStateOf(true) }
    val ownerPendingListState = remember { mutableStateOf<List<WithdrawalItem>>(emptyList()) }

    // Dialog and tab state
    val showWithdrawalDialog = remember { mutableStateOf(false) }
    val selectedWithdrawalDecisionItem = remember { mutableStateOf<WithdrawalItem?>(null) }
    val selectedTabIndex = remember { mutableIntStateOf(0) }

    // Generic load task
    val loadAllData = {
        refreshAll(
            scope = scope,
            authState = authStateHolder,
            context = context,
            isLoadingState = isLoadingState,
            errorState = errorState,
            balanceState = balanceState,
            withdrawalsState = withdrawalsState,
            refreshIntervalState = refreshIntervalState,
            paymentsState = paymentsState,
            profileState = profileState,
            ownerPendingListState = ownerPendingListState
        )
    }

    // Trigger on auth status changes or composition
    LaunchedEffect(authState) {
        loadAllData()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // --- 1. MERCHANT PORTAL HEADER ---
        MerchantTopHeader(
            authState = authState,
            onRefresh = { loadAllData() },
            onSignOut = {
                MerchantSessionManager.clearSession(context)
                balanceState.value = null
                withdrawalsState.value = emptyList()
                paymentsState.value = emptyList()
                ownerPendingListState.value = emptyList()
                android.widget.Toast.makeText(context, "Signed out.", android.widget.Toast.LENGTH_SHORT).show()
            },
            isLoading = isLoadingState.value
        )

        // --- 2. MAIN VIEW CONTENT ---
        when (val state = authState) {
            is MerchantSessionManager.AuthState.LoggedOut -> {
                LoggedOutView(
                    baseUrl = baseUrl.value,
                    onLoggedIn = { email, role, token, csrf ->
                        MerchantSessionManager.saveSession(context, token, csrf, email, role)
                        android.widget.Toast.makeText(context, "Welcome $email ($role)", android.widget.Toast.LENGTH_SHORT).show()
                    },
                    onNavigateToSettings = onNavigateToSettings
                )
            }
            is MerchantSessionManager.AuthState.LoggedIn -> {
                if (state.role == "owner") {
                    // --- ADMIN OPERATIONS DASHBOARD ---
                    if (isLoadingState.value && ownerPendingListState.value.isEmpty()) {
                        HomeScreenSkeleton(modifier = Modifier.padding(FintechSpacing.screenHorizontal))
                    } else if (errorState.value != null && ownerPendingListState.value.isEmpty()) {
                        ErrorState(
                            title = "Failed to Load Operator Queue",
                            message = errorState.value ?: "Unknown error occurred",
                            onRetry = { loadAllData() },
                            modifier = Modifier.padding(FintechSpacing.screenHorizontal)
                        )
                    } else {
                        OwnerPortalContent(
                            email = state.email,
                            pendingList = ownerPendingListState.value,
                            isLoading = isLoadingState.value,
                            onSelectItem = { selectedWithdrawalDecisionItem.value = it },
                            onOpenWebDashboard = {
                                val webUrl = TerminalConfig.baseUrl(context).trimEnd(*charArrayOf()) + "/dashboard"
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
                            }
                        )
                    }
                } else {
                    // --- AGENT/MERCHANT PORTAL DASHBOARD ---
                    if (isLoadingState.value && balanceState.value == null && paymentsState.value.isEmpty() && withdrawalsState.value.isEmpty()) {
                        HomeScreenSkeleton(modifier = Modifier.padding(FintechSpacing.screenHorizontal))
                    } else if (errorState.value != null && balanceState.value == null) {
                        ErrorState(
                            title = "Could Not Connect to Merchant Portal",
                            message = errorState.value ?: "Unable to retrieve balance and records.",
                            onRetry = { loadAllData() },
                            modifier = Modifier.padding(FintechSpacing.screenHorizontal)
                        )
                    } else {
                        MerchantPortalContent(
                            email = state.email,
                            balance = balanceState.value,
                            withdrawals = withdrawalsState.value,
                            payments = paymentsState.value,
                            selectedTabIndex = selectedTabIndex.intValue,
                            showAmounts = showAmountsState.value,
                            onToggleAmounts = { showAmountsState.value = !showAmountsState.value },
                            onTabSelected = { selectedTabIndex.intValue = it },
                            onRequestWithdrawal = { showWithdrawalDialog.value = true },
                            onRefresh = { loadAllData() },
                            onOpenWebPortal = {
                                val webUrl = TerminalConfig.baseUrl(context).trimEnd(*charArrayOf()) + "/merchant"
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
                            }
                        )
                    }
                }
            }
        }
    }

    // --- 3. DIALOGS: REQUEST WITHDRAWAL ---
    if (showWithdrawalDialog.value && authState is MerchantSessionManager.AuthState.LoggedIn) {
        val loggedIn = authState as MerchantSessionManager.AuthState.LoggedIn
        WithdrawalRequestDialog(
            availableSen = balanceState.value?.availableSen ?: 0,
            minWithdrawalSen = refreshIntervalState.intValue,
            defaultBankName = profileState.value?.bankName ?: "Maybank",
            defaultBankAccount = profileState.value?.bankAccount ?: "",
            onDismiss = { showWithdrawalDialog.value = false },
            onSubmit = { amountSen, bankName, bankAccount, bankHolder ->
                submitWithdrawal(
                    scope = scope,
                    context = context,
                    loggedIn = loggedIn,
                    onRefresh = { loadAllData() },
                    showDialog = showWithdrawalDialog,
                    amountSen = amountSen,
                    bankName = bankName,
                    bankAccount = bankAccount,
                    bankHolder = bankHolder
                )
            }
        )
    }

    // --- 4. DIALOGS: APPROVE/REJECT WITHDRAWAL (OWNER) ---
    selectedWithdrawalDecisionItem.value?.let { item ->
        if (authState is MerchantSessionManager.AuthState.LoggedIn) {
            val loggedIn = authState as MerchantSessionManager.AuthState.LoggedIn
            AdminDecisionDialog(
                item = item,
                onDismiss = { selectedWithdrawalDecisionItem.value = null },
                onDecide = { decision, reason, lastDigits ->
                    submitDecision(
                        scope = scope,
                        context = context,
                        loggedIn = loggedIn,
                        item = item,
                        onRefresh = { loadAllData() },
                        selectedItemState = selectedWithdrawalDecisionItem,
                        decision = decision,
                        rejectReason = reason,
                        lastDigits = lastDigits
                    )
                }
            )
        }
    }
}

private fun refreshAll(
    scope: CoroutineScope,
    authState: State<MerchantSessionManager.AuthState>,
    context: Context,
    isLoadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    balanceState: MutableState<MerchantBalance?>,
    withdrawalsState: MutableState<List<WithdrawalItem>>,
    refreshIntervalState: MutableIntState,
    paymentsState: MutableState<List<MerchantPayment>>,
    profileState: MutableState<MerchantProfile?>,
    ownerPendingListState: MutableState<List<WithdrawalItem>>
) {
    scope.launch {
        isLoadingState.value = true
        errorState.value = null

        val authState = authState.value
        if (authState is MerchantSessionManager.AuthState.LoggedIn) {
            val callerApi = MerchantSessionManager.createMerchantApi(TerminalConfig.baseUrl(context)) ?: return@launch
            if (authState.role == "owner") {
                // Load owner withdrawals
                try {
                    val listResponse = callerApi.getOwnerOpsWithdrawals(status = "pending", token = "Bearer ${authState.token}")
                    ownerPendingListState.value = listResponse.withdrawals
                } catch (e: Exception) {
                    errorState.value = e.message
                }
            } else {
                // Load agent balance, items, transactions, profile
                try {
                    val balResponse = callerApi.getBalance(token = "Bearer ${authState.token}")
                    balanceState.value = balResponse

                    val listResponse = callerApi.getWithdrawals(token = "Bearer ${authState.token}")
                    withdrawalsState.value = listResponse.withdrawals
                    refreshIntervalState.intValue = listResponse.minWithdrawalSen

                    val txResponse = callerApi.getPayments(limit = 50, siteId = null, token = "Bearer ${authState.token}")
                    paymentsState.value = txResponse.payments

                    val profResponse = callerApi.getProfile(token = "Bearer ${authState.token}")
                    profileState.value = profResponse.profile
                } catch (e: Exception) {
                    errorState.value = e.message
                }
            }
        }
        isLoadingState.value = false
    }
}

private fun submitWithdrawal(
    scope: CoroutineScope,
    context: Context,
    loggedIn: MerchantSessionManager.AuthState.LoggedIn,
    onRefresh: () -> Unit,
    showDialog: MutableState<Boolean>,
    amountSen: Int,
    bankName: String,
    bankAccount: String,
    bankHolder: String
) {
    scope.launch {
        val callerApi = MerchantSessionManager.createMerchantApi(TerminalConfig.baseUrl(context)) ?: return@launch
        try {
            callerApi.requestWithdrawal(
                request = CreateWithdrawalRequest(
                    amount_sen = amountSen,
                    bank_name = bankName,
                    bank_account = bankAccount,
                    bank_holder = bankHolder
                ),
                token = "Bearer ${loggedIn.token}"
            )
            showDialog.value = false
            android.widget.Toast.makeText(context, "Request to withdraw successfully logged!", android.widget.Toast.LENGTH_SHORT).show()
            onRefresh()
        } catch (e: Exception) {
            android.widget.Toast.makeText(context, "Failed to submit request: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}

private fun submitDecision(
    scope: CoroutineScope,
    context: Context,
    loggedIn: MerchantSessionManager.AuthState.LoggedIn,
    item: WithdrawalItem,
    onRefresh: () -> Unit,
    selectedItemState: MutableState<WithdrawalItem?>,
    decision: String,
    rejectReason: String?,
    lastDigits: String?
) {
    scope.launch {
        val callerApi = MerchantSessionManager.createMerchantApi(TerminalConfig.baseUrl(context)) ?: return@launch
        try {
            callerApi.decideOwnerOpsWithdrawal(
                id = item.id,
                request = ApproveWithdrawalRequest(
                    decision = decision,
                    reject_reason = rejectReason,
                    last_digits_proof = lastDigits
                ),
                token = "Bearer ${loggedIn.token}"
            )
            selectedItemState.value = null
            android.widget.Toast.makeText(context, "Withdrawal request successfully decided!", android.widget.Toast.LENGTH_SHORT).show()
            onRefresh()
        } catch (e: Exception) {
            android.widget.Toast.makeText(context, "Failed to decide request: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
