package space.zenlelin.terminal.ui

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.round
import kotlin.text.takeLast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import space.zenlelin.terminal.merchant.MerchantBalance
import space.zenlelin.terminal.merchant.MerchantPayment
import space.zenlelin.terminal.merchant.MerchantProfile
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.merchant.WithdrawalItem
import space.zenlelin.terminal.ui.components.DestructiveButton
import space.zenlelin.terminal.ui.components.FintechFilterChip
import space.zenlelin.terminal.ui.components.FintechTextButton
import space.zenlelin.terminal.ui.components.FintechTextField
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.components.TransactionRow
import space.zenlelin.terminal.ui.components.TransactionStatusChip
import space.zenlelin.terminal.ui.theme.FintechColors
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

// Reloads the portal data, but only while a merchant is logged in.
internal fun refreshIfLoggedIn(
    scope: CoroutineScope,
    authState: State<MerchantSessionManager.AuthState>,
    ctx: Context,
    balance: MutableState<MerchantBalance?>,
    withdrawals: MutableState<List<WithdrawalItem>>,
    payments: MutableState<List<MerchantPayment>>,
    profile: MutableState<MerchantProfile?>,
    minWithdrawalSen: MutableIntState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    adminWithdrawals: MutableState<List<WithdrawalItem>>,
) {
    // Reads the auth state once so the smart cast to LoggedIn holds and the coroutine refreshes
    // for the session seen at call time, even if the state changes before it runs.
    val authSnapshot = authState.value
    // When no merchant is logged in nothing is launched, so the portal state is left as it was.
    if (authSnapshot is MerchantSessionManager.AuthState.LoggedIn) {
        scope.launch {
            // Arguments are positional, and several share a type. The order differs from this
            // function's parameters: loading and error come first, and minWithdrawalSen sits
            // between withdrawals and payments.
            refreshData(
                ctx,
                authSnapshot,
                loading,
                error,
                balance,
                withdrawals,
                minWithdrawalSen,
                payments,
                profile,
                adminWithdrawals
            )
        }
    }
}

/**
 * Starts the withdrawal request without blocking the caller; the work stops if the scope is
 * cancelled.
 */
internal fun submitWithdrawal(
    scope: CoroutineScope,
    ctx: Context,
    loggedIn: MerchantSessionManager.AuthState.LoggedIn,
    onDone: () -> Unit,
    dialogVisible: MutableState<Boolean>,
    amountSen: Int,
    bankName: String,
    bankAccount: String,
    method: String,
) {
    // The request runs inside the scope, so leaving the screen can cancel it partway.
    scope.launch {
        // amountSen comes before the three String arguments bankName, bankAccount and method, and
        // swapping any two of those would still compile. onDone and dialogVisible go last.
        requestWithdrawal(
            ctx,
            loggedIn,
            amountSen,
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
internal fun reviewWithdrawal(
    scope: CoroutineScope,
    ctx: Context,
    loggedIn: MerchantSessionManager.AuthState.LoggedIn,
    item: WithdrawalItem,
    onDone: () -> Unit,
    decisionItem: MutableState<WithdrawalItem?>,
    decision: String,
    reason: String?,
    reference: String?,
) {
    scope.launch {
        // reference is passed before reason, the reverse of this function's parameter order. Both
        // are String?, so a swap would still compile.
        decideWithdrawal(
            ctx,
            loggedIn,
            item,
            decision,
            reference,
            reason,
            onDone,
            decisionItem
        )
    }
}

// =============================================================================
// TOP HEADER BAR META ROW
// =============================================================================

@Composable
internal fun MerchantTopHeader(
    authState: MerchantSessionManager.AuthState,
    onRefresh: () -> Unit,
    onSwitchAccount: () -> Unit,
    isLoading: Boolean
) {
    val colors = FintechTheme.colors
    Surface(
        // Uses the global shared topBar color
        color = colors.topBar,
        tonalElevation = 2.dp,
        modifier = Modifier.fillMaxWidth()
    ) {
        // SpaceBetween pushes the identity block to the start and the controls to the end of the
        // bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FintechSpacing.md, vertical = FintechSpacing.component),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the identity block whatever width the trailing controls leave, so a
            // long email shrinks this block instead of pushing the buttons off screen.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A 38.dp circle tinted with primaryDim frames the 24.dp avatar icon; the icon has
                // no content description, so screen readers skip it.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(colors.primaryDim),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.AccountCircle,
                        contentDescription = null,
                        tint = colors.primary,
                        modifier = Modifier.size(24.dp)
                    )
                }
                Spacer(modifier = Modifier.width(FintechSpacing.standard))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "KRYZ MERCHANT HUB",
                        style = FintechTypographyStyles.metadata.copy(
                            color = colors.primary,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp
                        )
                    )
                    // The when covers both AuthState subclasses with no else branch, so adding a
                    // new subclass fails to compile here until it gets a header label.
                    val headerName = when (authState) {
                        is MerchantSessionManager.AuthState.LoggedIn -> authState.email
                        is MerchantSessionManager.AuthState.LoggedOut -> "Guest / Sign In"
                    }
                    // Long emails are cut to one line with an ellipsis so the trailing badge and
                    // buttons keep their space in the SpaceBetween row.
                    Text(
                        text = headerName,
                        style = FintechTypographyStyles.body.copy(
                            color = colors.textPrimary,
                            fontWeight = FontWeight.SemiBold
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge, refresh and switch-account controls render only for LoggedIn; a
                // LoggedOut session shows an empty trailing Row, so signing in from the header
                // depends on other UI.
                if (authState is MerchantSessionManager.AuthState.LoggedIn) {
                    // Role badge mapping
                    val isOwner = authState.role == "owner"
                    // Only the exact string "owner" earns the OWNER badge. Any other role,
                    // including "Owner" in another case, shows as MERCHANT.
                    val roleLabel = if (isOwner) "OWNER" else "MERCHANT"
                    // Owner colors are fixed literals rather than theme tokens, so they do not
                    // follow theme changes the way the merchant colors from colors.successDim and
                    // colors.successText do.
                    val badgeColor = if (isOwner) Color(0xFF4C1D95) else colors.successDim
                    val badgeTextColor = if (isOwner) Color(0xFFC084FC) else colors.successText

                    Box(
                        modifier = Modifier
                            .clip(FintechShapes.chipSmall)
                            .background(badgeColor)
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        // The label is a fixed uppercase literal in monospace, so the badge width
                        // changes only with the role.
                        Text(
                            text = roleLabel,
                            color = badgeTextColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    Spacer(modifier = Modifier.width(FintechSpacing.compact))

                    IconButton(
                        onClick = onRefresh,
                        modifier = Modifier.size(36.dp)
                    ) {
                        // The spinner replaces the icon inside the same 36.dp button, so the
                        // layout does not shift while loading; the button stays clickable, so
                        // onRefresh can fire again during a load.
                        if (isLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = colors.primary)
                        } else {
                            Icon(Icons.Default.Refresh, contentDescription = null, tint = colors.textTertiary, modifier = Modifier.size(20.dp))
                        }
                    }
                    // The switch-account button reuses the AccountCircle glyph from the avatar and
                    // has no content description, so it is only distinguishable visually by its
                    // position.
                    IconButton(
                        onClick = onSwitchAccount,
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(Icons.Default.AccountCircle, contentDescription = null, tint = colors.textTertiary, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }
    }
}

/**
 * Merchant view as one lazy list: the balance header, the balance card once loaded, and the tab
 * row. After these, tab 0 shows withdrawals and any other tab shows payments.
 */
@Composable
internal fun MerchantPortalContent(
    title: String,
    balance: MerchantBalance?,
    withdrawals: List<WithdrawalItem>,
    payments: List<MerchantPayment>,
    selectedTab: Int,
    isLoading: Boolean,
    onWithdraw: () -> Unit,
    onTabSelected: (Int) -> Unit,
    onOpenWebPortal: () -> Unit,
    onRefresh: () -> Unit,
    onLogout: () -> Unit
) {
    val colors = FintechTheme.colors

    // Sen are hundredths of a ringgit, so 12345 sen becomes 123.45; a null balance shows as 0.0
    // rather than hiding the header.
    val availableRm = (balance?.availableSen ?: 0) / 100.0
    // Only shown when part of the balance is held back
    val reservedText = if ((balance?.reservedSen ?: 0) > 0) {
        "RM ${balance?.reservedMyr} pending / reserved funds"
    } else {
        null
    }

    // Every section is a list item, so the header and balance card scroll away with the history
    // instead of staying pinned.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(FintechSpacing.md),
        verticalArrangement = Arrangement.spacedBy(FintechSpacing.md)
    ) {
        // The header receives the available amount already converted to ringgit and the reserved
        // text already built.
        item {
            MerchantPortalHeader(
                availableRm = availableRm,
                isLoading = isLoading,
                onOpenWebPortal = onOpenWebPortal,
                reservedText = reservedText,
                onLogout = onLogout,
                colors = colors,
                onWithdraw = onWithdraw,
                onRefresh = onRefresh
            )
        }
        // This item is always emitted but draws nothing while balance is null, and the header
        // meanwhile shows 0 available.
        item {
            balance?.let { MerchantBalanceCard(colors, it) }
        }
        // The tab row is given both lists, not only the one for the selected tab.
        item {
            MerchantTabRow(colors, selectedTab, withdrawals, payments, onTabSelected)
        }

        // Withdrawal History
        if (selectedTab == 0) {
            // An empty list still emits one item, so the section never collapses to nothing under
            // the tabs.
            if (withdrawals.isEmpty()) {
                // The empty state is a shared lambda passed straight in as the item content.
                item(content = MerchantPortalScreenSingletons.noWithdrawalsEmptyState)
            } else {
                // Rows are keyed by withdrawal id, so reordering the list keeps each row with its
                // entry.
                items(
                    withdrawals.size,
                    WithdrawalKeyLookup({ it.id }, withdrawals),
                    WithdrawalContentTypeLookup({ null }, withdrawals),
                    WithdrawalItemRow(withdrawals)
                )
            }
        } else {
            // Any selectedTab other than 0, not just 1, shows the payments section.
            if (payments.isEmpty()) {
                item(content = MerchantPortalScreenSingletons.noPaymentsEmptyState)
            } else {
                // Rows are keyed by payment id. Lazy list keys must be unique, so two payments
                // with the same id fail at layout. The content-type lambda returns null for every
                // payment.
                items(
                    payments.size,
                    PaymentKeyLookup({ it.id }, payments),
                    PaymentContentTypeLookup({ null }, payments),
                    PaymentItemRow(payments)
                )
            }
        }
    }
}

/**
 * Balance hero of the merchant view: the available amount, any reserved funds, the withdrawal and
 * web portal actions, and the refresh and sign-out icons.
 */
@Composable
private fun MerchantPortalHeader(
    availableRm: Double,
    isLoading: Boolean,
    onOpenWebPortal: () -> Unit,
    reservedText: String?,
    onLogout: () -> Unit,
    colors: FintechColors,
    onWithdraw: () -> Unit,
    onRefresh: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = FintechShapes.cardLarge,
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        border = BorderStroke(1.dp, colors.border)
    ) {
        Column(modifier = Modifier.padding(FintechSpacing.md)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "AVAILABLE FOR PAYOUT",
                    style = FintechTypographyStyles.label.copy(color = colors.textSecondary, fontWeight = FontWeight.Bold)
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The refresh button ignores isLoading, so it can be tapped again while a load
                    // is running.
                    IconButton(onClick = onRefresh, modifier = Modifier.size(36.dp)) {
                        MerchantTopHeaderRefreshIcon(isLoading, colors)
                    }
                    IconButton(onClick = onLogout, modifier = Modifier.size(36.dp)) {
                        MerchantTopHeaderSignOutIcon(colors)
                    }
                }
            }
            // %.2f uses the device's default locale. So 123.45 shows as "RM 123.45" in English,
            // but as "RM 123,45" where a comma is the decimal separator.
            Text(
                text = "RM %.2f".format(availableRm),
                style = FintechTypographyStyles.balanceLarge.copy(color = colors.textPrimary)
            )
            reservedText?.let {
                Text(text = it, style = FintechTypographyStyles.metadata.copy(color = colors.warning))
            }
            Spacer(Modifier.height(FintechSpacing.md))
            Row(
                horizontalArrangement = Arrangement.spacedBy(FintechSpacing.standard),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the withdrawal button the width left after the web portal
                // button, which is sized to its label.
                PrimaryButton(text = "Request Withdrawal", onClick = onWithdraw, modifier = Modifier.weight(1f))
                FintechTextButton(text = "Open Web Portal", onClick = onOpenWebPortal)
            }
        }
    }
}

// Breakdown row inside MerchantBalanceCard: gross received, withdrawn and reserved.
@Composable
internal fun MerchantBalanceCardContent(balance: MerchantBalance, colors: FintechColors) {
    // SpaceBetween spreads the three figures across the card, with the first at the start and the
    // last at the end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(FintechSpacing.md),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The Myr values are interpolated as given, so any rounding or fixed decimals must already
        // be in them.
        BalanceBreakdown("Gross received", "RM ${balance.grossReceivedMyr}", colors.textPrimary)
        BalanceBreakdown("Withdrawn", "RM ${balance.withdrawnMyr}", colors.textSecondary)
        // alignEnd right-aligns the last column so its text lines up with the card's right edge.
        BalanceBreakdown("Reserved", "RM ${balance.reservedMyr}", colors.warning, alignEnd = true)
    }
}

/**
 * Shows a small secondary label over a bold amount. The caller picks the amount colour, while the
 * label always uses textSecondary.
 */
@Composable
private fun BalanceBreakdown(
    label: String,
    value: String,
    color: Color,
    alignEnd: Boolean = false
) {
    val colors = FintechTheme.colors

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start
    ) {
        Text(
            text = label,
            style = FintechTypographyStyles.label.copy(
                color = colors.textSecondary,
                fontSize = 11.sp
            )
        )

        Spacer(Modifier.height(FintechSpacing.compact))

        Text(
            text = value,
            style = FintechTypographyStyles.transactionAmount.copy(
                color = color,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

// ─── Withdrawal History ───────────────────────────────────────────────────────

@Composable
internal fun WithdrawalCard(item: WithdrawalItem) {
    val colors = FintechTheme.colors
    // Keyed on requestedAt, so the formatter and string are rebuilt only when the timestamp
    // changes. requestedAt is used as epoch milliseconds (Date(long)); a value of 0 renders the
    // epoch in the device time zone. The output follows the device locale, e.g. "05 Mar, 14:30".
    val dateStr = remember(item.requestedAt) {
        SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).format(Date(item.requestedAt))
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = FintechShapes.card,
        colors = CardDefaults.cardColors(containerColor = colors.surface),
        border = BorderStroke(1.dp, colors.border),
    ) {
        Column(modifier = Modifier.padding(FintechSpacing.md)) {
            // SpaceBetween pins the reference to the left edge and the status chip to the right
            // edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Monospace keeps reference codes of equal length the same width from card to
                // card.
                Text(
                    text = item.reference,
                    style = FintechTypographyStyles.metadata.copy(
                        color = colors.textSecondary,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                    ),
                )
                // The raw status is handed to the chip, which decides how each value looks.
                TransactionStatusChip(status = item.status)
            }
            Spacer(Modifier.height(FintechSpacing.standard))
            // Bottom alignment keeps the amount and date baseline-aligned with the destination
            // lines despite their differing text sizes.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                Column {
                    // Fallback order is destinationLabel, then bankName, then the fixed "Bank
                    // Transfer", so this line is never empty.
                    Text(
                        text = item.destinationLabel ?: item.bankName ?: "Bank Transfer",
                        style = FintechTypographyStyles.body.copy(
                            color = colors.textPrimary,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                    // Unlike the label above, this falls back to an empty string, so the line can
                    // render blank when neither masked nor raw account is present; the masked form
                    // is preferred whenever it exists.
                    Text(
                        text = item.destinationMasked ?: item.bankAccount ?: "",
                        style = FintechTypographyStyles.metadata.copy(
                            color = colors.textMuted,
                            fontFamily = FontFamily.Monospace,
                        ),
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // amountMyr is interpolated with its own toString, so no grouping or fixed
                    // decimal places are applied here; any rounding must already be in the value.
                    Text(
                        text = "RM ${item.amountMyr}",
                        style = FintechTypographyStyles.transactionAmount.copy(
                            color = colors.textPrimary,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Text(
                        text = dateStr,
                        style = FintechTypographyStyles.metadata.copy(color = colors.textMuted),
                    )
                }
            }
        }
    }
}

// One row of a merchant's payment history.
@Composable
internal fun PaymentRowItem(payment: MerchantPayment) {
    // Formatting is cached per createdAt, so recomposition reformats only when the timestamp
    // changes; it uses the device locale and time zone, and treats createdAt as epoch
    // milliseconds.
    val time = remember(payment.createdAt) {
        SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).format(Date(payment.createdAt))
    }
    // The customer's phone, when known, is shown ahead of the timestamp.
    val subtitle = (payment.customerPhone?.let { "$it · " } ?: "") + time
    // The row's tap action is an empty lambda, so tapping does nothing.
    TransactionRow(
        payment.reference,
        subtitle,
        "RM ${payment.amountMyr}",
        payment.status,
        true,
        {},
    )
}

/**
 * Collects a payout request in sen. The available line prints availableSen / 100.0 as a Double, so
 * 5000 sen shows "RM 50.0" and 12340 shows "RM 123.4", not padded to two decimals.
 */
@Composable
internal fun WithdrawalRequestDialog(
    availableSen: Int,
    minimumSen: Int,
    initialBankName: String,
    initialBankAccount: String,
    onDismiss: () -> Unit,
    onSubmit: (Int, String, String, String) -> Unit
) {
    val colors = FintechTheme.colors
    // The amount field starts empty while the bank fields are seeded once from the initial values.
    // Later changes to those parameters are not picked up, because remember keeps the first value.
    var amountStr by remember { mutableStateOf("") }
    val bankNameState = remember { mutableStateOf(initialBankName) }
    var bankName by bankNameState
    val bankAccountState = remember { mutableStateOf(initialBankAccount) }
    var bankAccount by bankAccountState
    // The payout method defaults to bank transfer and is always one of the four chip keys below.
    // It is passed to onSubmit as the raw key, not the display label.
    val payoutMethodState = remember { mutableStateOf("bank_transfer") }
    var payoutMethod by payoutMethodState
    // This holder, like the bank and method holders, is passed as the holder itself to the confirm
    // content, which can therefore read and write the same state the fields edit.
    val inputErrorState = remember { mutableStateOf<String?>(null) }
    var inputError by inputErrorState

    // Amounts are held in sen, so "12.345" becomes round(1234.5) = 1235 sen. Text that does not
    // parse, including an empty field, counts as 0 sen and so fails the minimum check rather than
    // reaching onSubmit.
    val amountSen = amountStr.toDoubleOrNull()?.let { round(it * 100).toInt() } ?: 0

    // WithdrawalRequestDialogContent is built and invoked at once in the confirm slot. Its first
    // three arguments are amountSen, minimumSen and availableSen, all Int, so a swap would still
    // compile.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            WithdrawalRequestDialogContent(
                amountSen,
                minimumSen,
                availableSen,
                onSubmit,
                inputErrorState,
                bankNameState,
                bankAccountState,
                payoutMethodState,
            )()
        },
        dismissButton = {
            FintechTextButton(text = "Cancel", onClick = onDismiss)
        },
        title = {
            Text(
                "Request Withdrawal",
                style = FintechTypographyStyles.sectionHeading.copy(
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold
                )
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                // Available balance
                Text(
                    text = "Available for payout: RM ${availableSen / 100.0}",
                    style = FintechTypographyStyles.metadata.copy(
                        color = colors.success,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                )
                Spacer(modifier = Modifier.height(FintechSpacing.component))

                // Any edit clears a pending error, so a stale message never sits under a changed
                // amount.
                FintechTextField(
                    value = amountStr,
                    onValueChange = { 
                        amountStr = it
                        inputError = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Amount (RM)",
                    placeholder = "50.00",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )

                Spacer(modifier = Modifier.height(FintechSpacing.standard))

                // Quick amount selections
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(FintechSpacing.compact + 2.dp)
                ) {
                    // Despite the "+RM" label these chips replace the amount rather than add to
                    // it, and a chip shows as selected only while the field text equals the bare
                    // number, so typing "50.00" leaves the 50 chip unselected.
                    listOf(10, 50, 100, 500).forEach { amountRm ->
                        FintechFilterChip(
                            selected = amountStr == amountRm.toString(),
                            onClick = { amountStr = amountRm.toString() },
                            label = "+RM $amountRm"
                        )
                    }
                    // MAX writes the balance as a Double string, e.g. 12345 sen becomes "123.45",
                    // which parses back through the same rounding to exactly availableSen. It is
                    // never marked selected. This assignment does not clear inputError, unlike
                    // typing in the field.
                    FintechFilterChip(
                        selected = false,
                        onClick = {
                            amountStr = (availableSen / 100.0).toString()
                        },
                        label = "MAX"
                    )
                }

                Spacer(modifier = Modifier.height(FintechSpacing.md))

                // Payout method
                Text(
                    text = "PAYOUT METHOD",
                    style = FintechTypographyStyles.label.copy(
                        color = colors.textSecondary,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(modifier = Modifier.height(FintechSpacing.compact))
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(FintechSpacing.compact + 2.dp)
                ) {
                    // Each pair maps the key sent to onSubmit to the chip's display text. Adding a
                    // method here is enough for it to become selectable.
                    listOf(
                        "bank_transfer" to "Bank Transfer",
                        "duitnow" to "DuitNow",
                        "tng" to "TNG QR",
                        "shopeepay" to "ShopeePay"
                    ).forEach { (key, label) ->
                        FintechFilterChip(
                            selected = payoutMethod == key,
                            onClick = { payoutMethod = key },
                            label = label
                        )
                    }
                }

                Spacer(modifier = Modifier.height(FintechSpacing.md))

                // Bank name and account are stored exactly as typed, with no trimming here.
                // Editing them leaves any inputError in place.
                FintechTextField(
                    value = bankName,
                    onValueChange = { bankName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Bank / Wallet Provider",
                    placeholder = "Maybank / Touch 'n Go"
                )

                Spacer(modifier = Modifier.height(FintechSpacing.standard))

                FintechTextField(
                    value = bankAccount,
                    onValueChange = { bankAccount = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Account No / Phone / DuitNow ID",
                    placeholder = "1140xxxxxxxx"
                )

                // The error text only appears after Submit fails a check. Editing the amount field
                // clears it.
                if (inputError != null) {
                    Spacer(modifier = Modifier.height(FintechSpacing.standard))
                    // inputError is a delegated var, so Kotlin cannot smart-cast it to non-null
                    // after the check. The ?: "" is needed to pass a String.
                    Text(
                        text = inputError ?: "",
                        style = FintechTypographyStyles.metadata.copy(
                            color = colors.danger
                        )
                    )
                }
            }
        },
        containerColor = colors.surface
    )
}

/**
 * Modal for approving or rejecting one withdrawal. The result goes out only through
 * onSubmitDecision. Dismissing or cancelling sends no decision.
 */
@Composable
internal fun AdminDecisionDialog(
    item: WithdrawalItem,
    onDismiss: () -> Unit,
    onSubmitDecision: (decision: String, payoutRef: String?, rejectReason: String?) -> Unit
) {
    // The state below is remembered without keys. If the dialog stays composed while item changes,
    // the earlier choice and text carry over to the new item.
    val colors = FintechTheme.colors
    // The decision is a plain string. The chips, the field switch and the confirm button all
    // compare against these exact literals, so they must stay in step.
    var decision by remember { mutableStateOf("approve") } // "approve" or "reject"
    // The default reference is "TRF-" plus the last six digits of the current epoch millis, e.g.
    // 1700000123456 gives "TRF-123456". remember keeps it stable across recompositions, and a new
    // one is drawn each time the dialog enters composition.
    var payoutRef by remember { mutableStateOf("TRF-" + System.currentTimeMillis().toString().takeLast(6)) }
    // The rejection reason starts empty, so rejecting without typing anything sends an empty
    // string.
    var reason by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.surface,
        title = {
            Text(
                text = "Review Withdrawal ${item.reference}",
                style = FintechTypographyStyles.sectionHeading.copy(color = colors.textPrimary, fontWeight = FontWeight.Bold)
            )
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // When merchantName is null, the merchant's email is shown instead.
                Text(
                    text = "Merchant: ${item.merchantName ?: item.merchantEmail}",
                    style = FintechTypographyStyles.body.copy(color = colors.textSecondary)
                )
                // amountMyr is shown with its own toString, with no formatting applied here.
                Text(
                    text = "Amount: RM ${item.amountMyr}",
                    style = FintechTypographyStyles.transactionAmount.copy(color = colors.success, fontWeight = FontWeight.Bold)
                )
                Text(
                    text = "Destination: ${item.destinationLabel} (${item.bankAccount})",
                    style = FintechTypographyStyles.metadata.copy(color = colors.textSecondary)
                )
                Spacer(Modifier.height(FintechSpacing.md))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(FintechSpacing.standard),
                    verticalAlignment = Alignment.Top
                ) {
                    // The chip labels differ from the decision strings they set: "Approve & Pay"
                    // sets "approve", and "Reject" sets "reject".
                    FintechFilterChip(
                        selected = decision == "approve",
                        onClick = { decision = "approve" },
                        label = "Approve & Pay"
                    )
                    FintechFilterChip(
                        selected = decision == "reject",
                        onClick = { decision = "reject" },
                        label = "Reject"
                    )
                }
                Spacer(Modifier.height(FintechSpacing.component))

                // Both payoutRef and reason stay in state while the chips are toggled, so
                // switching back shows the earlier text again.
                if (decision == "approve") {
                    // The field starts filled with the generated reference, so its placeholder
                    // shows only after the text is cleared.
                    FintechTextField(
                        value = payoutRef,
                        onValueChange = { payoutRef = it },
                        label = "Payout Reference / Receipt ID",
                        placeholder = "TRF-889102",
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    // The reason field starts empty, so this placeholder is visible when reject is
                    // first chosen.
                    FintechTextField(
                        value = reason,
                        onValueChange = { reason = it },
                        label = "Rejection Reason",
                        placeholder = "Incorrect account details",
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        },
        confirmButton = {
            if (decision == "approve") {
                // Both payoutRef and reason are always passed as non-null strings, whatever the
                // decision. The receiver has to use decision to know which one applies, and either
                // may be empty.
                PrimaryButton(
                    text = "Confirm Payout",
                    onClick = { onSubmitDecision(decision, payoutRef, reason) }
                )
            } else {
                // Reject sends the same argument set as approve. Only the button style and label
                // differ.
                DestructiveButton(
                    text = "Confirm Reject",
                    onClick = { onSubmitDecision(decision, payoutRef, reason) }
                )
            }
        },
        dismissButton = {
            FintechTextButton(text = "Cancel", onClick = onDismiss)
        }
    )
}

// Readers and writers for the remembered state of the portal screen, the login view and the dialogs.
private fun readAuthState(state: State<MerchantSessionManager.AuthState>): MerchantSessionManager.AuthState {
    // Reading value here inside a composable subscribes that caller, so it recomposes whenever the
    // auth state changes.
    return state.value
}

private fun setPortalSelectedId(state: MutableState<String?>, value: String?) {
    // A null value means no item is selected.
    state.value = value
}

private fun setPortalBalance(state: MutableState<MerchantBalance?>, value: MerchantBalance?) {
    // MerchantPortalContent treats a null balance as 0 available and draws no balance card.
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
    // Same rule as setPortalWithdrawals: assign a fresh list, because changing the old one in
    // place does not notify readers.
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
    // Uses the unboxed intValue write, like setPortalTab.
    state.intValue = value
}

private fun setLoggedOutEmail(state: MutableState<String>, value: String) {
    // The login field setters below store text exactly as given, with no trimming.
    state.value = value
}

private fun setLoggedOutPassword(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setLoggedOutCode(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRequestAmount(state: MutableState<String>, value: String) {
    // The request field setters store raw text, with no parsing or trimming.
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
    // Like readDecisionStatus, this returns the value at the moment of the call.
    return state.value
}

private fun readDecisionReference(state: MutableState<String>): String {
    return state.value
}

private fun setDecisionStatus(state: MutableState<String>, value: String) {
    // The decision setters hold plain strings, so nothing here checks that a status is a known
    // value.
    state.value = value
}

private fun setDecisionComment(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDecisionReference(state: MutableState<String>, value: String) {
    state.value = value
}
