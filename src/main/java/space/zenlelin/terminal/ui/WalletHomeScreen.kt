package space.zenlelin.terminal.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.p2p.P2pTransferItem
import space.zenlelin.terminal.p2p.P2pWallet
import space.zenlelin.terminal.p2p.TransferSuccessReceipt
import space.zenlelin.terminal.p2p.ui.TransferReceiptScreen
import space.zenlelin.terminal.refreshP2p
import space.zenlelin.terminal.ui.components.SectionHeader
import space.zenlelin.terminal.ui.theme.FintechColors
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.LocalFintechColors
import space.zenlelin.terminal.ui.theme.PulsingDot

/**
 * Wallet landing screen: balance and quick actions, recent activity, shortcuts and the feature
 * carousel. Balance and activity come from P2pApiClient's flows; a tapped activity row opens its
 * receipt over the screen.
 */
@Composable
fun WalletHomeScreen(
    onOpenScan: () -> Unit,
    onOpenActivity: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenTopup: () -> Unit,
    onOpenTerminal: () -> Unit,
    onOpenMerchant: () -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val colors = LocalFintechColors.current
    // The State object itself is also passed to HomeLazyListBuilder, besides being read here.
    val walletState = P2pApiClient.walletFlow.collectAsState()
    val wallet = walletState.value
    val listState = rememberLazyListState()
    // With derivedStateOf, readers recompose only when the boolean flips, not on every scroll
    // offset change. It becomes true once the first item has scrolled off the top.
    val scrolled by remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }

    // A missing wallet counts as zero. Sen become ringgit here, e.g. 1234 sen gives 12.34.
    val walletBalance = (wallet?.balanceSen ?: 0L) / 100.0
    // The balance is animated as a Float, so the low-balance banner can show intermediate values
    // while it moves between balances.
    val animatedWalletBalance = animateFloatAsState(walletBalance.toFloat(), label = "walletBalance")

    // Recent activity mirrors the client's transfer list.
    val transactions = remember { mutableStateOf<List<P2pTransferItem>>(emptyList()) }
    // Collects for as long as the screen stays composed. Each emission replaces the whole list.
    LaunchedEffect(Unit) {
        P2pApiClient.transfersFlow.collect { transactions.value = it }
    }
    // Runs once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { refreshP2p(context) }

    val showSoundboxDemoNotice = remember { mutableStateOf(true) }
    // Keyed on the flag. While the flag is true, the hide runs in this effect's coroutine. Setting
    // it to false cancels that coroutine, and the restarted effect does nothing.
    LaunchedEffect(showSoundboxDemoNotice.value) {
        if (showSoundboxDemoNotice.value) HideSoundboxDemoNoticeAfterDelay(showSoundboxDemoNotice)(this)
    }
    // rememberSaveable keeps these dismissals across configuration changes. The soundbox notice
    // uses plain remember, so it shows again whenever its state is recreated.
    val paymentQrDismissed = rememberSaveable { mutableStateOf(false) }
    val pinReminderDismissed = rememberSaveable { mutableStateOf(false) }
    val selectedTransferState = remember { mutableStateOf<P2pTransferItem?>(null) }
    val selectedReceiptState = remember { mutableStateOf<TransferSuccessReceipt?>(null) }
    // newBalanceMyr is the wallet balance at the time of the tap, not the balance right after that
    // transfer. It is "0.00" while the wallet is unknown.
    val onSelectReceipt: (P2pTransferItem) -> Unit = { item ->
        selectedTransferState.value = item
        selectedReceiptState.value = TransferSuccessReceipt(
            reference = item.reference,
            recipientName = item.counterparty,
            recipientTag = item.counterpartyTag,
            amountMyr = item.amountMyr,
            note = item.note,
            timestamp = item.createdAt,
            newBalanceMyr = wallet?.balanceMyr ?: "0.00",
        )
    }

    val receipt = selectedReceiptState.value
    // While a receipt is open, it replaces the whole screen. All state above is remembered before
    // this return, so listState keeps the scroll position for when the receipt closes.
    if (receipt != null) {
        TransferReceiptScreen(receipt = receipt, onDone = {
            selectedReceiptState.value = null
            selectedTransferState.value = null
        })
        return
    }

    // The low-balance flag needs a loaded wallet below 1000 sen. For example, 999 sen (RM 9.99)
    // shows the banner and 1000 does not.
    val homeList = HomeLazyListBuilder(
        showSoundboxDemoNotice.value,
        wallet != null && wallet.balanceSen < 1000L,
        context,
        coroutineScope,
        { setSoundboxDemoNotice(showSoundboxDemoNotice, false) },
        walletBalance,
        animatedWalletBalance,
        animatedWalletBalance,
        pinReminderDismissed,
        transactions,
        walletState,
        selectedTransferState,
        selectedReceiptState,
        onOpenActivity,
        onOpenTerminal,
        paymentQrDismissed,
        colors,
        walletState,
        onSelectReceipt,
        walletState,
        onSelectReceipt,
    )

    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize().background(colors.background).statusBarsPadding(),
        contentPadding = PaddingValues(bottom = FintechSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(FintechSpacing.standard),
    ) {
        // The balance card is always item 0, so scrolled turns true exactly when it leaves the
        // top. Empty tag and id are passed while the wallet is unknown, which hides the tag and
        // the payment QR.
        item {
            HomeContentRecomposer(
                scrolled, walletBalance, paymentQrDismissed.value, { paymentQrDismissed.value = true },
                wallet?.tag ?: "", wallet?.id ?: "", 0,
                onOpenScan, onOpenMerchant, onOpenTopup, onOpenTerminal, 0, 0,
            )(currentComposer, 0)
        }
        homeList(this)
        item {
            // The PIN reminder needs a loaded wallet without a PIN; while no wallet has loaded, it
            // stays hidden.
            HomeShortcutsRecomposer(
                wallet != null && !wallet.hasPin, pinReminderDismissed.value, { pinReminderDismissed.value = true },
                onOpenProfile, onOpenScan, onOpenTerminal, onOpenActivity, onOpenActivity, onOpenProfile,
                onOpenScan, onOpenMerchant, onOpenTopup, onOpenTerminal, 0, 0,
            )(currentComposer, 0)
        }
    }
}

/**
 * Setting false also cancels the pending auto-hide effect in WalletHomeScreen, because that effect
 * is keyed on this value.
 */
internal fun setSoundboxDemoNotice(showSoundboxDemoNotice: MutableState<Boolean>, show: Boolean) {
    showSoundboxDemoNotice.value = show
}

/** Runs HomeContent with an explicit composer, as the restart lambda does. */
internal fun HomeContentRecompose(
    scrolled: Boolean,
    walletBalance: Double,
    paymentQrDismissed: Boolean,
    onDismissPaymentQr: () -> Unit,
    walletTag: String,
    walletId: String,
    topupProgress: Int,
    onOpenScan: () -> Unit,
    onOpenMerchant: () -> Unit,
    onOpenTopup: () -> Unit,
    onOpenTerminal: () -> Unit,
    changed: Int,
    defaults: Int,
    composer: Composer,
    force: Int,
) {
    val content: @Composable () -> Unit = {
        HomeContent(scrolled, walletBalance, paymentQrDismissed, onDismissPaymentQr, walletTag, walletId, topupProgress, onOpenScan, onOpenMerchant, onOpenTopup, onOpenTerminal)
    }
    // The composable lambda is called in its (Composer, Int) form so that it runs on the composer
    // passed in. The lowest bit of changed is always set, e.g. 0 becomes 1 and 6 becomes 7.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, changed or 1)
}

/** Runs HomeShortcuts with an explicit composer, as the restart lambda does. */
internal fun HomeShortcutsRecompose(
    pinNotSet: Boolean,
    pinReminderDismissed: Boolean,
    onDismissPinReminder: () -> Unit,
    onSetPin: () -> Unit,
    onOpenScanTab: () -> Unit,
    onOpenTerminalTab: () -> Unit,
    onOpenWallet: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenScanPay: () -> Unit,
    onOpenMerchant: () -> Unit,
    onOpenTopup: () -> Unit,
    onOpenTerminal: () -> Unit,
    changed: Int,
    defaults: Int,
    composer: Composer,
    force: Int,
) {
    val content: @Composable () -> Unit = {
        HomeShortcuts(pinNotSet, pinReminderDismissed, onDismissPinReminder, onSetPin, onOpenScanTab, onOpenTerminalTab, onOpenWallet, onOpenHistory, onOpenProfile, onOpenScanPay, onOpenMerchant, onOpenTopup, onOpenTerminal)
    }
    // Uses the same calling scheme as HomeContentRecompose, including forcing the lowest bit of
    // changed.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, changed or 1)
}

/**
 * Balance card with the quick actions, and the wallet's payment QR until it is dismissed. The
 * balance is shown exactly; topupProgress is not read here.
 */
@Composable
internal fun HomeContent(
    scrolled: Boolean,
    walletBalance: Double,
    paymentQrDismissed: Boolean,
    onDismissPaymentQr: () -> Unit,
    walletTag: String,
    walletId: String,
    topupProgress: Int,
    onOpenScan: () -> Unit,
    onOpenMerchant: () -> Unit,
    onOpenTopup: () -> Unit,
    onOpenTerminal: () -> Unit,
) {
    val colors = LocalFintechColors.current
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = FintechSpacing.md, vertical = FintechSpacing.standard)) {
        Card(
            shape = FintechShapes.cardLarge,
            colors = CardDefaults.cardColors(containerColor = colors.surface),
            modifier = Modifier.fillMaxWidth().border(1.dp, colors.border, FintechShapes.cardLarge),
        ) {
            Column(modifier = Modifier.padding(FintechSpacing.cardPadding)) {
                Text("Wallet Balance", color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                // Ringgit are turned back into whole sen by rounding, not truncation, so a product
                // just under a whole number, such as 1233.9999, still shows 1234 sen.
                Text(
                    "RM ${P2pWallet.formatSenRaw(Math.round(walletBalance * 100))}",
                    color = colors.textPrimary,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Black,
                )
                if (walletTag.isNotBlank()) {
                    Text("@$walletTag", color = colors.info, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.height(FintechSpacing.md))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    HomeActionButton("Scan & Pay", Icons.Default.QrCodeScanner, colors, onOpenScan)
                    HomeActionButton("Top Up", Icons.Default.Add, colors, onOpenTopup)
                    HomeActionButton("Terminal", Icons.Default.Speaker, colors, onOpenTerminal)
                    HomeActionButton("Merchant", Icons.Default.Storefront, colors, onOpenMerchant)
                }
            }
        }
        // Shown only until dismissed and only once a wallet id is known. The dismissal lives in
        // rememberSaveable state owned by WalletHomeScreen.
        if (!paymentQrDismissed && walletId.isNotBlank()) {
            Spacer(Modifier.height(FintechSpacing.sm))
            Card(
                shape = FintechShapes.card,
                colors = CardDefaults.cardColors(containerColor = Color.White),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Column(modifier = Modifier.padding(start = FintechSpacing.md, top = FintechSpacing.md)) {
                        Text("My Payment QR", color = Color(0xff0f172a), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("Wallet ID $walletId", color = Color(0xff475569), fontSize = 12.sp)
                    }
                    IconButton(onClick = onDismissPaymentQr) {
                        WalletHomeScreenSingletons.dismissIcon(currentComposer, 0)
                    }
                }
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    WalletHomeScreenSingletons.paymentQrCode(this)
                    // The caption hides once the list has scrolled past its first item and comes
                    // back when the list is at the top.
                    AnimatedVisibility(visible = !scrolled) {
                        qrCaptionContent(this)
                    }
                    Spacer(Modifier.height(FintechSpacing.md))
                }
            }
        }
    }
}

@Composable
private fun HomeActionButton(label: String, icon: ImageVector, colors: FintechColors, onClick: () -> Unit) {
    // clip comes before clickable so the ripple takes the rounded shape. Padding after clickable
    // keeps the padding inside the touch area.
    Column(
        modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(colors.primarySoft),
            contentAlignment = Alignment.Center,
        ) {
            // No content description, since the text label under the icon names the action.
            Icon(icon, contentDescription = null, tint = colors.primary, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.height(4.dp))
        Text(label, color = colors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * PIN reminder (while the wallet has no payment PIN and it was not dismissed), shortcut tiles and
 * the feature carousel.
 */
@Composable
internal fun HomeShortcuts(
    pinNotSet: Boolean,
    pinReminderDismissed: Boolean,
    onDismissPinReminder: () -> Unit,
    onSetPin: () -> Unit,
    onOpenScanTab: () -> Unit,
    onOpenTerminalTab: () -> Unit,
    onOpenWallet: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenScanPay: () -> Unit,
    onOpenMerchant: () -> Unit,
    onOpenTopup: () -> Unit,
    onOpenTerminal: () -> Unit,
) {
    val colors = LocalFintechColors.current
    Column(modifier = Modifier.fillMaxWidth()) {
        if (pinNotSet && !pinReminderDismissed) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = FintechSpacing.md)
                    .clip(FintechShapes.card)
                    .background(colors.warningBg)
                    .padding(start = FintechSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PulsingDot(color = colors.warning)
                Spacer(Modifier.width(FintechSpacing.standard))
                Column(modifier = Modifier.weight(1f)) {
                    Text("Payment PIN not set", color = colors.warningText, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("Your first payment asks you to create a 6-digit PIN.", color = colors.textSecondary, fontSize = 11.sp)
                }
                TextButton(onClick = onSetPin) {
                    WalletHomeScreenSingletons.setPinLabel(currentComposer, 0)
                }
                IconButton(onClick = onDismissPinReminder) {
                    WalletHomeScreenSingletons.dismissIcon(currentComposer, 0)
                }
            }
            Spacer(Modifier.height(FintechSpacing.sm))
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = FintechSpacing.md),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            HomeActionButton("Pay", Icons.Default.QrCodeScanner, colors, onOpenScanTab)
            HomeActionButton("Wallet", Icons.Default.AccountBalanceWallet, colors, onOpenWallet)
            HomeActionButton("History", Icons.Default.History, colors, onOpenHistory)
            HomeActionButton("Profile", Icons.Default.AccountCircle, colors, onOpenProfile)
            HomeActionButton("Soundbox", Icons.Default.Speaker, colors, onOpenTerminalTab)
        }
        Spacer(Modifier.height(FintechSpacing.md))
        Text(
            "Features",
            color = colors.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = FintechSpacing.md),
        )
        Spacer(Modifier.height(FintechSpacing.standard))
        // The cards are in a fixed order. Each promo object is built fresh when its item composes
        // and is called with that item's LazyItemScope.
        LazyRow(
            contentPadding = PaddingValues(horizontal = FintechSpacing.md),
            horizontalArrangement = Arrangement.spacedBy(FintechSpacing.sm),
        ) {
            item { P2pTransfersPromo(onOpenScanPay)(this) }
            item { PaymentPinPromo(onOpenMerchant)(this) }
            item { GatewayReloadPromo(onOpenTopup)(this) }
            item { SoundboxListenerPromo(onOpenTerminal)(this) }
            item { BankSettlementPromo(onOpenMerchant)(this) }
            item { SignedWebhooksPromo(onOpenTerminal)(this) }
        }
    }
}

/** One card of the feature carousel. */
@Composable
internal fun TngPromoCard(title: String, desc: String, brush: Brush, badge: String, onClick: () -> Unit) {
    // Every card is 260dp wide whatever its text. clip precedes background and clickable so the
    // gradient and ripple follow the card shape, and padding after clickable keeps the whole card
    // tappable.
    Box(
        modifier = Modifier
            .width(260.dp)
            .clip(FintechShapes.card)
            .background(brush)
            .clickable(onClick = onClick)
            .padding(FintechSpacing.md),
    ) {
        Column {
            // The badge chip is white at 0x33 alpha, about 20% opacity, over the card's gradient.
            Text(
                badge,
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.clip(FintechShapes.chip).background(Color(0x33FFFFFF)).padding(horizontal = 8.dp, vertical = 2.dp),
            )
            Spacer(Modifier.height(FintechSpacing.standard))
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // Description text is white at 0xDD alpha, about 87% opacity, so it sits below the
            // title.
            Text(desc, color = Color(0xDDFFFFFF), fontSize = 12.sp, lineHeight = 16.sp)
        }
    }
}

/**
 * Lazy list part of the home screen: the soundbox notice, the low-balance banner and the recent
 * activity (the five newest entries, each opening its receipt). The remaining arguments are taken
 * for the builder's shape and not read here.
 */
internal fun HomeLazyListContent(
    showSoundboxDemoNotice: Boolean,
    showLowBalanceBanner: Boolean,
    context: Context,
    coroutineScope: CoroutineScope,
    onMarkSoundboxAlertSeen: () -> Unit,
    walletBalance: Double,
    animatedWalletBalance: State<*>,
    animatedWalletBalanceCopy: State<*>,
    pinReminderDismissedState: MutableState<*>,
    transactions: MutableState<*>,
    walletState: State<*>,
    selectedTransferState: MutableState<*>,
    selectedReceiptState: MutableState<*>,
    onOpenActivity: () -> Unit,
    onOpenTerminal: () -> Unit,
    paymentQrDismissed: MutableState<*>,
    colors: FintechColors,
    walletStateCopy: State<*>,
    onReceiptClickCopy: Function1<*, *>,
    walletStateCopy2: State<*>,
    onReceiptClick: Function1<*, *>,
    scope: LazyListScope,
) {
    // as? only checks that the value is a List; anything else gives an empty list. At most the
    // first five entries are shown, e.g. 12 transfers give 5 rows.
    @Suppress("UNCHECKED_CAST")
    val items = (transactions.value as? List<P2pTransferItem>).orEmpty().take(5)
    @Suppress("UNCHECKED_CAST")
    val onSelectReceipt = onReceiptClick as (P2pTransferItem) -> Unit

    if (showSoundboxDemoNotice) {
        scope.item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = FintechSpacing.md)
                    .clip(FintechShapes.card)
                    .background(colors.infoSoft)
                    .clickable {
                        // The notice is hidden first and onOpenTerminal runs after. Hiding it also
                        // stops the pending auto-hide.
                        onMarkSoundboxAlertSeen()
                        onOpenTerminal()
                    }
                    .padding(FintechSpacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Speaker, contentDescription = null, tint = colors.info, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(FintechSpacing.standard))
                Text("Soundbox demo: payments you receive are announced on the terminal.", color = colors.textPrimary, fontSize = 12.sp)
            }
        }
    }
    if (showLowBalanceBanner) {
        scope.item {
            // Shows the animated value while the animation runs. If that state does not hold a
            // Float, the exact balance is used.
            val shown = (animatedWalletBalance.value as? Float ?: walletBalance.toFloat())
            // %.2f rounds half up and formats with the default locale, so 9.499 shows as 9.50 and
            // the separator can be a comma.
            Text(
                "Low balance: RM ${"%.2f".format(shown)}. Top up to keep paying.",
                color = colors.warningText,
                fontSize = 12.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = FintechSpacing.md)
                    .clip(FintechShapes.card)
                    .background(colors.warningBg)
                    .padding(FintechSpacing.sm),
            )
        }
    }
    scope.item {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = FintechSpacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SectionHeader(
                title = "Recent Activity",
                modifier = Modifier.weight(1f),
                actionText = "See All",
                onAction = onOpenActivity,
            )
            // The refresh runs in the screen's coroutine scope, so it is cancelled when
            // WalletHomeScreen leaves composition.
            IconButton(onClick = { coroutineScope.launch { refreshP2p(context) } }) {
                Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = colors.textSecondary)
            }
        }
    }
    // The Recent Activity header stays above this placeholder when there are no transactions.
    if (items.isEmpty()) {
        scope.item {
            Text(
                "No transactions yet",
                color = colors.textSecondary,
                fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = FintechSpacing.md, vertical = FintechSpacing.sm),
            )
        }
    } else {
        // Keys are transfer ids and must be unique among the shown rows, or LazyColumn throws.
        scope.items(items.size, key = { items[it].id }) { index ->
            ReceiptItemContent(items, onSelectReceipt, colors)(this, index)
        }
    }
}
