/*
 * Drives the merchant and operator portal: one screen signs a user in, then shows either a
 * merchant dashboard or an owner withdrawal queue, depending on the role held in the session. The
 * entry that takes no token watches the auth state of MerchantSessionManager. The entry that takes
 * a token checks that token first and then hands over to LoggedInView. Both keep their portal data
 * in remembered state holders, which they pass to refreshIfLoggedIn, submitWithdrawal and
 * reviewWithdrawal, and they draw from those holders. Withdrawal and review dialogs appear while
 * their own flag or selected item is set. Clearing that flag or item closes the dialog.
 */
package space.zenlelin.terminal.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import kotlinx.coroutines.launch
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.TerminalSettings
import space.zenlelin.terminal.merchant.MerchantApiClient
import space.zenlelin.terminal.merchant.MerchantBalance
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.merchant.MerchantProfile
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.components.ErrorState
import space.zenlelin.terminal.ui.components.FintechTextButton
import space.zenlelin.terminal.ui.components.FintechTextField
import space.zenlelin.terminal.ui.components.HomeScreenSkeleton
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.components.TransactionStatusChip
import space.zenlelin.terminal.ui.theme.FintechColors
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

/**
 * The session-driven entry reads auth from MerchantSessionManager, and a change there recomposes
 * the screen and restarts the data load. Sign-in stores the session through saveSession, and the
 * LoggedIn branch then replaces the login form. Composition order matters: the header and the role
 * view are drawn in the Column first, and both dialogs are declared after it, so they sit above
 * the content.
 */
@Composable
public fun MerchantPortalScreen(onNavigateToSettings: () -> Unit) {
    val context = LocalContext.current
    val colors = FintechTheme.colors
    val scope = rememberCoroutineScope()
    // The State holder is kept alongside the delegated value because refreshIfLoggedIn takes the
    // holder. Through it, that call can read whichever auth state is current when it runs, not the
    // one captured at composition.
    val authStateHolder = MerchantSessionManager.authState.collectAsState()
    val authState by authStateHolder

    // Config state
    val baseUrl = remember { mutableStateOf(TerminalConfig.baseUrl(context)) }

    // Portal state
    val balanceState = remember { mutableStateOf<MerchantBalance?>(null) }
    // Together with the holders that follow, this is remembered across recompositions, so a
    // refresh only replaces the lists and does not reset the screen.
    val withdrawalsState = remember { mutableStateOf<List<WithdrawalItem>>(emptyList()) }
    val paymentsState = remember { mutableStateOf<List<MerchantPayment>>(emptyList()) }
    val profileState = remember { mutableStateOf<MerchantProfile?>(null) }
    // This minimum starts at 1000 and reaches the withdrawal dialog as minimumSen. It is handed to
    // refreshIfLoggedIn as a holder, not as a number.
    val minWithdrawalSenState = remember { mutableIntStateOf(1000) }
    val isLoadingState = remember { mutableStateOf(false) }

    // Error and owner queue state
    val errorState = remember { mutableStateOf<String?>(null) }
    // This list is passed to refreshIfLoggedIn as adminWithdrawals. It is the only data the owner
    // view reads, and signOut empties it.
    val ownerPendingListState = remember { mutableStateOf<List<WithdrawalItem>>(emptyList()) }

    // Dialog and tab state
    val showWithdrawalDialog = remember { mutableStateOf(false) }
    // A non-null item here opens the approve/reject dialog for that withdrawal. Setting it back to
    // null is what closes the dialog.
    val selectedWithdrawalDecisionItem = remember { mutableStateOf<WithdrawalItem?>(null) }
    // This index survives refreshes because it is remembered here and not inside
    // MerchantPortalContent. Its starting value is 0.
    val selectedTabIndex = remember { mutableIntStateOf(0) }

    // Generic load task
    val loadAllData = {
        refreshIfLoggedIn(
            scope = scope,
            authState = authStateHolder,
            ctx = context,
            loading = isLoadingState,
            error = errorState,
            balance = balanceState,
            withdrawals = withdrawalsState,
            minWithdrawalSen = minWithdrawalSenState,
            payments = paymentsState,
            profile = profileState,
            adminWithdrawals = ownerPendingListState
        )
    }

    // signOut empties the balance and every list, so a later sign-in does not draw the previous
    // account's figures before its own load finishes. It does not reset profileState, errorState
    // or the selected tab.
    val signOut = {
        MerchantSessionManager.clearSession(context)
        balanceState.value = null
        withdrawalsState.value = emptyList()
        paymentsState.value = emptyList()
        ownerPendingListState.value = emptyList()
        android.widget.Toast.makeText(context, "Signed out.", android.widget.Toast.LENGTH_SHORT).show()
    }

    // Trigger on auth status changes or composition
    LaunchedEffect(authState) {
        // The effect is keyed on authState, so it runs once on first composition and again after
        // each sign-in or sign-out. The lambda goes through refreshIfLoggedIn with the current
        // holders.
        loadAllData()
    }

    // The header is drawn above every branch, so refresh and account switching stay reachable even
    // while the error or skeleton view is showing.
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
            onSwitchAccount = signOut,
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
                // Only the exact role string "owner" opens the operator queue. Any other role,
                // including one in a different case, gets the merchant dashboard.
                if (state.role == "owner") {
                    // --- ADMIN OPERATIONS DASHBOARD ---
                    if (isLoadingState.value && ownerPendingListState.value.isEmpty()) {
                        // The skeleton shows only while loading with an empty queue. A refresh
                        // over an existing list keeps the list on screen and does not flash the
                        // placeholder.
                        HomeScreenSkeleton(modifier = Modifier.padding(FintechSpacing.screenHorizontal))
                    } else if (errorState.value != null && ownerPendingListState.value.isEmpty()) {
                        // The error view replaces the queue only when nothing has loaded yet. Once
                        // the queue has items, a later error leaves the list visible.
                        ErrorState(
                            title = "Failed to Load Operator Queue",
                            message = errorState.value ?: "Unknown error occurred",
                            onRetry = { loadAllData() },
                            modifier = Modifier.padding(FintechSpacing.screenHorizontal)
                        )
                    } else {
                        // The dashboard address is built from TerminalConfig at tap time, not from
                        // the baseUrl state captured at first composition. trimEnd drops every
                        // trailing slash before "/dashboard" is added, so the path never gets a
                        // double slash.
                        OwnerPortalContent(
                            title = state.email,
                            withdrawals = ownerPendingListState.value,
                            isLoading = isLoadingState.value,
                            onItemClick = { selectedWithdrawalDecisionItem.value = it },
                            onOpenWebDashboard = {
                                val webUrl = TerminalConfig.baseUrl(context).trimEnd('/') + "/dashboard"
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
                            }
                        )
                    }
                } else {
                    // --- AGENT/MERCHANT PORTAL DASHBOARD ---
                    if (isLoadingState.value && balanceState.value == null && paymentsState.value.isEmpty() && withdrawalsState.value.isEmpty()) {
                        // All four conditions must hold for the skeleton to show. If any of
                        // balance, payments or withdrawals is present, the content view draws
                        // instead, even during a reload.
                        HomeScreenSkeleton(modifier = Modifier.padding(FintechSpacing.screenHorizontal))
                    } else if (errorState.value != null && balanceState.value == null) {
                        // The error view is chosen while the balance is null, even if payments or
                        // withdrawals have loaded. Once a balance exists, errors no longer replace
                        // the dashboard.
                        ErrorState(
                            title = "Could Not Connect to Merchant Portal",
                            message = errorState.value ?: "Unable to retrieve balance and records.",
                            onRetry = { loadAllData() },
                            modifier = Modifier.padding(FintechSpacing.screenHorizontal)
                        )
                    } else {
                        // The tab index lives in this screen and is written back through
                        // onTabSelected. Logout reuses signOut, so the header button and this one
                        // clear the same state.
                        MerchantPortalContent(
                            title = state.email,
                            balance = balanceState.value,
                            withdrawals = withdrawalsState.value,
                            payments = paymentsState.value,
                            selectedTab = selectedTabIndex.intValue,
                            isLoading = isLoadingState.value,
                            onTabSelected = { selectedTabIndex.intValue = it },
                            onWithdraw = { showWithdrawalDialog.value = true },
                            onRefresh = { loadAllData() },
                            onLogout = signOut,
                            onOpenWebPortal = {
                                val webUrl = TerminalConfig.baseUrl(context).trimEnd('/') + "/merchant"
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
        // An explicit cast is needed here because authState is a delegated property, and Kotlin
        // cannot smart-cast those even after the is-check above.
        val loggedIn = authState as MerchantSessionManager.AuthState.LoggedIn
        // With no balance loaded, availableSen is 0. Without a profile, the bank fields fall back
        // to a fixed bank name and an empty account. submitWithdrawal receives the dialog flag so
        // it can close the dialog, and receives loadAllData as onDone.
        WithdrawalRequestDialog(
            availableSen = balanceState.value?.availableSen ?: 0,
            minimumSen = minWithdrawalSenState.intValue,
            initialBankName = profileState.value?.bankName ?: "Maybank",
            initialBankAccount = profileState.value?.bankAccount ?: "",
            onDismiss = { showWithdrawalDialog.value = false },
            onSubmit = { amountSen, bankName, bankAccount, payoutMethod ->
                submitWithdrawal(
                    scope = scope,
                    ctx = context,
                    loggedIn = loggedIn,
                    onDone = { loadAllData() },
                    dialogVisible = showWithdrawalDialog,
                    amountSen = amountSen,
                    bankName = bankName,
                    bankAccount = bankAccount,
                    method = payoutMethod
                )
            }
        )
    }

    // --- 4. DIALOGS: APPROVE/REJECT WITHDRAWAL (OWNER) ---
    selectedWithdrawalDecisionItem.value?.let { item ->
        if (authState is MerchantSessionManager.AuthState.LoggedIn) {
            // The same delegated-property cast applies here. If auth is no longer LoggedIn, the
            // dialog is simply not drawn, even while an item stays selected.
            val loggedIn = authState as MerchantSessionManager.AuthState.LoggedIn
            // The selected item is captured in the let block, so the decision is sent for the
            // withdrawal the dialog shows. reviewWithdrawal gets the holder, together with
            // loadAllData as onDone.
            AdminDecisionDialog(
                item = item,
                onDismiss = { selectedWithdrawalDecisionItem.value = null },
                onSubmitDecision = { decision, payoutRef, rejectReason ->
                    reviewWithdrawal(
                        scope = scope,
                        ctx = context,
                        loggedIn = loggedIn,
                        item = item,
                        onDone = { loadAllData() },
                        decisionItem = selectedWithdrawalDecisionItem,
                        decision = decision,
                        reason = rejectReason,
                        reference = payoutRef
                    )
                }
            )
        }
    }
}

/**
 * The token-driven entry decides between three views from its arguments alone. A blank token shows
 * the login form. A token whose expiry has passed triggers a server check behind a spinner. Any
 * other token shows LoggedInView. This screen keeps no session state of its own: sign-in and
 * sign-out are reported through onLoginSuccess and onLoggedOut, and the caller passes new
 * arguments back.
 */
@Composable
fun MerchantPortalScreen(
    accessToken: String,
    merchantName: String,
    baseUrl: String,
    sessionExpiresAt: String?,
    onLoginSuccess: (token: String, name: String, email: String, expiresAt: String) -> Unit,
    onLoggedOut: () -> Unit,
    onLockTerminal: () -> Unit = {},
    onOpenSettings: () -> Unit,
    initialId: String? = null
) {
    val context = LocalContext.current
    // The handler is always enabled, so it takes every back press while this screen is shown. Only
    // when initialId is non-null does the press go anywhere, by opening settings; otherwise it is
    // swallowed.
    BackHandler(enabled = true) {
        if (initialId != null) {
            onOpenSettings()
        }
    }

    if (accessToken.isNullOrBlank()) {
        LoggedOutView(
            baseUrl = baseUrl,
            onLoggedIn = { email, role, token, csrf ->
                MerchantSessionManager.saveSession(context, token, csrf, email, role)
                // No expiry comes with the session cookie, so an empty expiresAt never reads as
                // expired.
                onLoginSuccess(token, email.substringBefore("@").replaceFirstChar { it.uppercase() }, email, "")
            },
            onNavigateToSettings = onOpenSettings
        )
    } else {
        // We have a token, check if it's expired locally
        if (isMerchantTokenExpired(sessionExpiresAt)) {
            // Token is expired: check it with the server and log out only if the server rejects it
            LaunchedEffect(accessToken) {
                // The effect is keyed on the token, so one check runs per token. The call suspends
                // inside the effect's coroutine and is cancelled if the token changes first.
                val result = checkSessionToken(baseUrl, accessToken)
                // Only a 401 leads to onLoggedOut. A 200, any other status or a 0 calls nothing
                // here, and the spinner stays until the caller passes new arguments.
                if (result.statusCode == 401) {
                    // Completely logged out
                    onLoggedOut()
                }
            }
            
            // Show a loading spinner while verifying/refreshing
            androidx.compose.foundation.layout.Box(
                modifier = Modifier.fillMaxSize().background(FintechTheme.colors.background),
                contentAlignment = Alignment.Center
            ) {
                // The spinner takes the full screen while the expired token is checked, so no
                // portal data is drawn for a session that may be rejected.
                CircularProgressIndicator(color = FintechTheme.colors.primary)
            }
        } else {
            // Token is valid
            LoggedInView(
                accessToken = accessToken,
                baseUrl = baseUrl,
                initialId = initialId,
                onLoggedOut = onLoggedOut,
                onLockTerminal = onLockTerminal,
                onOpenSettings = onOpenSettings
            )
        }
    }
}

/**
 * The login form keeps the typed email, password, the in-flight flag and the error as local state.
 * A successful sign-in only calls onLoggedIn with what the server returned. Callers decide where
 * the session goes: one saves it and lets the auth state switch views, the other saves it and
 * reports upward.
 */
@Composable
private fun LoggedOutView(
    baseUrl: String,
    onLoggedIn: (email: String, role: String, token: String, csrf: String) -> Unit,
    onNavigateToSettings: () -> Unit
) {
    val context = LocalContext.current
    val colors = FintechTheme.colors
    val coroutineScope = rememberCoroutineScope()

    // The values are remembered only within this composable. Leaving the form, for example after
    // sign-in, drops the typed email and password.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isSubmitting by remember { mutableStateOf(false) }
    // The error is cleared on any edit to either field, so stale server text does not linger once
    // the user starts correcting input.
    var loginError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(FintechSpacing.screenHorizontal),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(FintechSpacing.section))
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(colors.primaryDim),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = colors.primary
            )
        }
        Spacer(Modifier.height(FintechSpacing.md))
        Text(
            text = "Merchant & Operator Sign In",
            style = FintechTypographyStyles.screenTitle.copy(color = colors.textPrimary, fontWeight = FontWeight.Bold)
        )
        Spacer(Modifier.height(FintechSpacing.compact))
        Text(
            text = "Access your balance, instant withdrawals, and live settlement orders directly in the app.",
            style = FintechTypographyStyles.body.copy(color = colors.textSecondary, textAlign = TextAlign.Center)
        )
        Spacer(Modifier.height(FintechSpacing.section))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.surface),
            shape = FintechShapes.cardLarge,
            border = BorderStroke(1.dp, colors.border)
        ) {
            Column(
                modifier = Modifier.padding(FintechSpacing.screenHorizontal),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "GATEWAY SERVER",
                        style = FintechTypographyStyles.label.copy(color = colors.textSecondary, fontWeight = FontWeight.Bold)
                    )
                    // The scheme prefix is stripped for display only. The full baseUrl, scheme
                    // included, is still the one used for the login call.
                    Text(
                        text = baseUrl.replace("https://", "").replace("http://", ""),
                        style = FintechTypographyStyles.metadata.copy(color = colors.primary, fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace, fontWeight = FontWeight.Medium)
                    )
                }
                Spacer(Modifier.height(FintechSpacing.md))

                FintechTextField(
                    value = email,
                    onValueChange = {
                        email = it
                        loginError = null
                    },
                    label = "Account Email",
                    placeholder = "operator@payments.example",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(FintechSpacing.component))
                // Only the password field shows loginError. The blank-field message and server
                // errors both appear under it, even when the email is the problem.
                FintechTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        loginError = null
                    },
                    label = "Password",
                    placeholder = "••••••••",
                    isError = loginError != null,
                    errorText = loginError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(FintechSpacing.section))
                PrimaryButton(
                    text = "Sign In to Portal",
                    onClick = {
                        if (email.isBlank() || password.isBlank()) {
                            loginError = "Please enter both email and password."
                            return@PrimaryButton
                        }
                        coroutineScope.launch {
                            // isSubmitting drives the button's loading state. The finally block
                            // resets it whether login succeeds, throws, or the coroutine is
                            // cancelled.
                            isSubmitting = true
                            loginError = null

                            try {
                                // Settings are loaded on each attempt, so turning debugMode on
                                // takes effect on the next sign-in without rebuilding the screen.
                                val debugEnabled = TerminalSettings.load(context).debugMode
                                MerchantPortalDebugLog.debug(debugEnabled, "=== POST Login with Key AUTO ===")
                                MerchantPortalDebugLog.debug(debugEnabled, "POST $baseUrl/login")
                                // A non-2xx status fails with the server's message, and a missing
                                // session cookie fails too, so an error payload is never read as a
                                // session.
                                val result = MerchantApiClient.login(baseUrl, email, password).getOrThrow()
                                MerchantPortalDebugLog.debug(debugEnabled, "Login response: role=${result.role}")
                                // The email and role passed on are the ones the server returned,
                                // not the typed email, so the display name and the role check use
                                // the server's values.
                                onLoggedIn(result.email, result.role, result.sessionToken, result.csrfToken)
                            } catch (e: Exception) {
                                // The exception's own message is preferred, so the server's text
                                // reaches the user; the generic text applies only when the message
                                // is null.
                                loginError = e.localizedMessage ?: "Login failed, please check your email and password."
                            } finally {
                                isSubmitting = false
                            }
                        }
                    },
                    isLoading = isSubmitting,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(FintechSpacing.sm))
                // The link goes to settings, where the gateway address shown in the card above can
                // be changed.
                FintechTextButton(
                    text = "Wrong gateway? Edit server URL →",
                    onClick = onNavigateToSettings,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Merchant Login Services API calls
// ─────────────────────────────────────────────────────────────────────────────

private class MissingMerchantUrlOrToken : Exception("Please set a valid Gateway / Settlement API URL in your merchant portal settings first!")

// Debug lines of the sign-in, written to the log only while debugMode is on.
private object MerchantPortalDebugLog {
    /**
     * The log call is skipped entirely when disabled, so the callers' messages go nowhere unless
     * debugMode was on when the sign-in started.
     */
    fun debug(enabled: Boolean, message: String) {
        if (enabled) Log.d("MerchantPortal", message)
    }
}

/**
 * The status code is the only field. It lets the expired-token branch compare against 401 without
 * handling a Result itself.
 */
private class TokenCheckResult(val statusCode: Int)

/**
 * A blank or unreadable expiry counts as not expired; otherwise the ISO-8601 instant is compared
 * with now.
 */
private fun isMerchantTokenExpired(sessionExpiresAt: String?): Boolean =
    runCatching { Instant.parse(sessionExpiresAt).isBefore(Instant.now()) }.getOrDefault(false)

/**
 * The session cookie has no refresh route, so the token is checked by loading the settlement
 * summary with it: 200 when the server still accepts it, its HTTP status otherwise (0 when none).
 */
private suspend fun checkSessionToken(baseUrl: String, accessToken: String): TokenCheckResult =
    TokenCheckResult(
        MerchantApiClient.getSummary(baseUrl, accessToken).fold(
            onSuccess = { 200 },
            onFailure = { e -> Regex("HTTP (\\d+)").find(e.message.orEmpty())?.groupValues?.get(1)?.toInt() ?: 0 }
        )
    )

/**
 * The portal for a given session token, on the same data path as the full screen: role and CSRF
 * token come from the saved merchant session.
 */
@Composable
private fun LoggedInView(
    accessToken: String,
    baseUrl: String,
    initialId: String?,
    onLoggedOut: () -> Unit,
    onLockTerminal: () -> Unit,
    onOpenSettings: () -> Unit
) {
    // The screen-level scope outlives single taps, so loads and submissions launched through
    // refreshIfLoggedIn and the dialog helpers keep running across recompositions.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The auth state is rebuilt from the saved session whenever the token changes. The role falls
    // back to "merchant" when none is stored, and the email and CSRF token fall back to empty
    // strings.
    val session = remember(accessToken) {
        mutableStateOf<MerchantSessionManager.AuthState>(
            MerchantSessionManager.AuthState.LoggedIn(
                email = MerchantSessionManager.getEmail(context).orEmpty(),
                role = MerchantSessionManager.getRole(context) ?: "merchant",
                sessionToken = accessToken,
                csrfToken = MerchantSessionManager.getCsrfToken(context).orEmpty()
            )
        )
    }
    // The value is built as LoggedIn just above. This cast relies on the holder still holding
    // LoggedIn after refreshIfLoggedIn has received it.
    val loggedIn = session.value as MerchantSessionManager.AuthState.LoggedIn
    val balance = remember { mutableStateOf<MerchantBalance?>(null) }
    val withdrawals = remember { mutableStateOf<List<WithdrawalItem>>(emptyList()) }
    val payments = remember { mutableStateOf<List<MerchantPayment>>(emptyList()) }
    val profile = remember { mutableStateOf<MerchantProfile?>(null) }
    // As in the session-driven screen, 1000 is the starting minimum for the withdrawal dialog
    // until something is written into this holder.
    val minWithdrawalSen = remember { mutableIntStateOf(1000) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val pending = remember { mutableStateOf<List<WithdrawalItem>>(emptyList()) }
    val selectedTab = remember { mutableIntStateOf(0) }
    val showWithdrawal = remember { mutableStateOf(false) }
    val decisionItem = remember { mutableStateOf<WithdrawalItem?>(null) }
    // The arguments are positional here, so their order has to follow refreshIfLoggedIn's
    // parameter list. The session-driven screen passes the same holders by name instead.
    val refresh = {
        refreshIfLoggedIn(scope, session, context, balance, withdrawals, payments, profile, minWithdrawalSen, loading, error, pending)
    }
    // The effect is keyed on the token alone, so a fresh token loads the portal once, and later
    // loads come only from onRefresh and the dialogs' onDone callbacks.
    LaunchedEffect(accessToken) { refresh() }

    // The role is read from the rebuilt session, so an owner token with no saved role shows the
    // merchant view because of the "merchant" default.
    if (loggedIn.role == "owner") {
        OwnerPortalContent(
            title = loggedIn.email,
            withdrawals = pending.value,
            isLoading = loading.value,
            onItemClick = { decisionItem.value = it },
            onOpenWebDashboard = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl.trimEnd('/') + "/dashboard")))
            }
        )
    } else {
        // Logout clears the stored session before calling onLoggedOut, so the caller's next
        // composition cannot rebuild LoggedInView from stale saved values.
        MerchantPortalContent(
            title = loggedIn.email,
            balance = balance.value,
            withdrawals = withdrawals.value,
            payments = payments.value,
            selectedTab = selectedTab.intValue,
            isLoading = loading.value,
            onWithdraw = { showWithdrawal.value = true },
            onTabSelected = { selectedTab.intValue = it },
            onOpenWebPortal = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl.trimEnd('/') + "/merchant")))
            },
            onRefresh = { refresh() },
            onLogout = {
                MerchantSessionManager.clearSession(context)
                onLoggedOut()
            }
        )
    }

    // The dialog inputs and their fallbacks match the session-driven screen. submitWithdrawal
    // receives showWithdrawal, so it can close the dialog, and refresh as onDone.
    if (showWithdrawal.value) {
        WithdrawalRequestDialog(
            availableSen = balance.value?.availableSen ?: 0,
            minimumSen = minWithdrawalSen.intValue,
            initialBankName = profile.value?.bankName ?: "Maybank",
            initialBankAccount = profile.value?.bankAccount ?: "",
            onDismiss = { showWithdrawal.value = false },
            onSubmit = { amountSen, bankName, bankAccount, payoutMethod ->
                submitWithdrawal(scope, context, loggedIn, { refresh() }, showWithdrawal, amountSen, bankName, bankAccount, payoutMethod)
            }
        )
    }
    // The item stays selected until onDismiss or reviewWithdrawal clears decisionItem, so the
    // dialog stays up while a decision is being sent.
    decisionItem.value?.let { item ->
        AdminDecisionDialog(
            item = item,
            onDismiss = { decisionItem.value = null },
            onSubmitDecision = { decision, payoutRef, rejectReason ->
                reviewWithdrawal(scope, context, loggedIn, item, { refresh() }, decisionItem, decision, rejectReason, payoutRef)
            }
        )
    }
}

// Tab chip: elevated background and bold text while selected.
@Composable
fun ActivityTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied before the clip, background and click, so sizes and weights
    // set by the caller shape the chip. Because the clip comes before clickable, the ripple is
    // confined to the chip shape.
    val colors = FintechTheme.colors
    Box(
        modifier = modifier
            .clip(FintechShapes.chipSmall)
            .background(if (selected) colors.surfaceElevated else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = FintechSpacing.compact + 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = FintechTypographyStyles.body.copy(
                color = if (selected) colors.textPrimary else colors.textSecondary,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                fontSize = 13.sp,
            ),
        )
    }
}

/**
 * Unused parameters: title and isLoading are accepted but never read in this body.
 */
@Composable
private fun OwnerPortalContent(
    title: String,
    withdrawals: List<WithdrawalItem>,
    isLoading: Boolean,
    onItemClick: (WithdrawalItem) -> Unit,
    onOpenWebDashboard: () -> Unit,
) {
    val colors = FintechTheme.colors

    // The rows come in a fixed order: the count header card, the queue section header, then either
    // the empty state or one card per withdrawal. The list arrives already filtered and sorted by
    // the caller.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(FintechSpacing.md),
        verticalArrangement = Arrangement.spacedBy(FintechSpacing.md),
    ) {
        item {
            OwnerQueueHeader(colors, withdrawals, onOpenWebDashboard)
        }
        // The section header and the empty state are passed as content lambdas held in
        // MerchantPortalScreenSingletons, not written inline here.
        item(content = MerchantPortalScreenSingletons.withdrawalQueueHeader)
        if (withdrawals.isEmpty()) {
            item(content = MerchantPortalScreenSingletons.systemQueueClearEmptyState)
        } else {
            // Each card gets its own withdrawal captured in the click lambda, so Review opens the
            // decision dialog for that row.
            items(withdrawals) { withdrawal ->
                AdminWithdrawalCard(withdrawal) { onItemClick(withdrawal) }
            }
        }
    }
}

// Admin withdrawal card: a bordered card showing the merchant, the destination and the amount,
// with a review button or a status chip depending on whether the withdrawal is pending.
@Composable
private fun AdminWithdrawalCard(
    item: WithdrawalItem,
    onDecideClick: () -> Unit
) {
    val colors = FintechTheme.colors
    // The check is a case-sensitive substring test: "pending" or "pending_payout" count as
    // pending, while "Pending" or "approved" do not. The same test drives the border, the Review
    // button and the header count.
    val isPending = item.status.contains("pending")

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = FintechShapes.card,
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        border = BorderStroke(1.dp, if (isPending) colors.warning else colors.border)
    ) {
        Column(modifier = Modifier.padding(FintechSpacing.md)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = item.merchantName ?: item.merchantEmail ?: "Merchant",
                        style = FintechTypographyStyles.body.copy(fontWeight = FontWeight.Bold, color = colors.textPrimary)
                    )
                    Text(
                        text = item.reference,
                        style = FintechTypographyStyles.metadata.copy(color = colors.textSecondary, fontFamily = FontFamily.Monospace)
                    )
                }
                // amountMyr is printed as it comes after "RM ", with no formatting applied here.
                Text(
                    text = "RM ${item.amountMyr}",
                    style = FintechTypographyStyles.transactionAmount.copy(fontWeight = FontWeight.Black, color = colors.success)
                )
            }

            Spacer(modifier = Modifier.height(FintechSpacing.standard))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = item.destinationLabel ?: "Payout Destination",
                        style = FintechTypographyStyles.label.copy(color = colors.textSecondary)
                    )
                    Text(
                        text = item.bankAccount ?: item.destinationMasked ?: "",
                        style = FintechTypographyStyles.metadata.copy(color = colors.textMuted, fontFamily = FontFamily.Monospace)
                    )
                }

                // Only pending rows can be decided from the app. Every other status shows its
                // chip, and there is nothing to tap.
                if (isPending) {
                    PrimaryButton(
                        text = "Review",
                        onClick = onDecideClick,
                        modifier = Modifier.height(38.dp)
                    )
                } else {
                    TransactionStatusChip(status = item.status)
                }
            }
        }
    }
}

/**
 * Heading card of the owner queue: how many withdrawals wait for a decision; a tap opens the web
 * dashboard.
 */
@Composable
private fun OwnerQueueHeader(
    colors: FintechColors,
    withdrawals: List<WithdrawalItem>,
    onOpenWebDashboard: () -> Unit
) {
    // The whole card is the tap target for the web dashboard. There is no separate button inside
    // it.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenWebDashboard),
        shape = FintechShapes.card,
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        border = BorderStroke(1.dp, colors.border)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(FintechSpacing.md),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = "OPERATOR CONSOLE",
                    style = FintechTypographyStyles.label.copy(color = colors.textSecondary, fontWeight = FontWeight.Bold)
                )
                Text(
                    text = "${withdrawals.count { it.status.contains("pending") }} pending withdrawals",
                    style = FintechTypographyStyles.sectionHeading.copy(color = colors.textPrimary, fontWeight = FontWeight.Bold)
                )
                Text(
                    text = "Open web dashboard",
                    style = FintechTypographyStyles.metadata.copy(color = colors.textMuted)
                )
            }
            // A shared arrow icon from MerchantPortalScreenSingletons marks the card as a link out
            // of the app.
            MerchantPortalScreenSingletons.openWebArrowIcon()
        }
    }
}
