package space.zenlelin.terminal

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.p2p.AppLockManager
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.p2p.TransferSuccessReceipt
import space.zenlelin.terminal.p2p.ui.P2pActivityScreen
import space.zenlelin.terminal.p2p.ui.P2pAuthScreen
import space.zenlelin.terminal.p2p.ui.P2pLockScreen
import space.zenlelin.terminal.p2p.ui.P2pProfileScreen
import space.zenlelin.terminal.p2p.ui.P2pScanScreen
import space.zenlelin.terminal.p2p.ui.P2pTopupModalSheet
import space.zenlelin.terminal.p2p.ui.TransferReceiptScreen
import space.zenlelin.terminal.ui.CrashReportScreen
import space.zenlelin.terminal.ui.DeveloperToolsScreen
import space.zenlelin.terminal.ui.GatewaySettingsScreen
import space.zenlelin.terminal.ui.KryzPayDashboardRoute
import space.zenlelin.terminal.ui.MerchantPortalScreen
import space.zenlelin.terminal.ui.TerminalDashboardScreen
import space.zenlelin.terminal.ui.WalletHomeScreen
import space.zenlelin.terminal.ui.components.FintechTextButton
import space.zenlelin.terminal.ui.theme.FintechTheme

private data class RootTab(val label: String, val icon: TabIcon)

/** Wallet side: 0 home, 1 pay, 2 activity, 3 profile (MainActivity.resolveTabFromIntent). */
private val consumerTabs = listOf(
    RootTab("Home", TabIcon.Vector(Icons.Outlined.Home)),
    RootTab("Pay", TabIcon.Res(R.drawable.ic_qr_scanner)),
    RootTab("Activity", TabIcon.Res(R.drawable.ic_activity)),
    RootTab("Profile", TabIcon.Vector(Icons.Outlined.Person)),
)

/** Terminal side: 0 dashboard, 1 gateway settings, 2 merchant portal, 3 developer tools. */
private val terminalTabs = listOf(
    RootTab("Dashboard", TabIcon.Res(R.drawable.ic_soundbox)),
    RootTab("Gateway", TabIcon.Res(R.drawable.ic_stat_listener)),
    RootTab("Merchant", TabIcon.Vector(Icons.Outlined.Storefront)),
    RootTab("Tools", TabIcon.Vector(Icons.Outlined.Build)),
)

/**
 * The app shell: the crash report when the activity was relaunched in diagnostic mode, otherwise
 * the wallet side (behind sign-in and the app lock) or, in merchant mode, the terminal side, each
 * with its tab bar. targetTab is owned by MainActivity; onTabChange reports the user's choice.
 */
@Composable
fun MainRootScreen(
    targetTab: Int,
    resumeTick: Int,
    onTabChange: (Int) -> Unit
) {
    val context = LocalContext.current

    var crashReport by remember { mutableStateOf(readCrashReport(context)) }
    val report = crashReport
    if (report != null) {
        CrashReportScreen(report = report, onClose = { crashReport = null })
        return
    }

    // Merchant mode is kept here as state so a switch redraws the other side at once; a resume
    // reads the setting again in case another screen changed it.
    var consumerSide by remember { mutableStateOf(isConsumerFlavor(context)) }
    LaunchedEffect(resumeTick) {
        consumerSide = isConsumerFlavor(context)
    }
    val setMerchantMode: (Boolean, Int) -> Unit = { enabled, tab ->
        TerminalConfig.setMerchantMode(context, enabled)
        consumerSide = isConsumerFlavor(context)
        onTabChange(tab)
    }

    val selectedTab = targetTab.coerceIn(0, 3)
    if (consumerSide) {
        ConsumerRoot(selectedTab, resumeTick, onTabChange, onOpenTerminalSide = { tab -> setMerchantMode(true, tab) })
    } else {
        TerminalRoot(
            selectedTab,
            resumeTick,
            onTabChange,
            onOpenWalletSide = if (BuildConfig.FLAVOR == "consumer") ({ setMerchantMode(false, 0) }) else null,
        )
    }
}

@Composable
private fun ConsumerRoot(
    selectedTab: Int,
    resumeTick: Int,
    onTabChange: (Int) -> Unit,
    onOpenTerminalSide: (Int) -> Unit,
) {
    val context = LocalContext.current
    val authState by MerchantSessionManager.authState.collectAsState()
    val isLocked by AppLockManager.isLocked.collectAsState()
    var selectedReceipt by remember { mutableStateOf<TransferSuccessReceipt?>(null) }
    var showTopup by remember { mutableStateOf(false) }
    var showMerchantDashboard by remember { mutableStateOf(false) }

    val session = authState as? MerchantSessionManager.AuthState.LoggedIn
    // Loads the wallet and its transfers for each signed-in session.
    LaunchedEffect(session?.sessionToken) {
        if (session != null) P2pApiClient.refresh(context)
    }

    if (session == null) {
        P2pAuthScreen(onAuthSuccess = {
            AppLockManager.unlock()
            onTabChange(0)
        })
        return
    }
    if (isLocked) {
        P2pLockScreen(onUnlock = { AppLockManager.unlock() })
        return
    }
    val receipt = selectedReceipt
    if (receipt != null) {
        TransferReceiptScreen(receipt = receipt, onDone = { selectedReceipt = null })
        return
    }
    // The vault's send and receive buttons lead to the Pay tab and to Home's payment QR.
    if (showMerchantDashboard) {
        KryzPayDashboardRoute(
            onBack = { showMerchantDashboard = false },
            onNavigateToSend = { showMerchantDashboard = false; onTabChange(1) },
            onNavigateToReceive = { showMerchantDashboard = false; onTabChange(0) },
            onReceipt = { selectedReceipt = it },
        )
        return
    }

    RootScaffold(consumerTabs, selectedTab, onTabChange) {
        when (selectedTab) {
            0 -> WalletHomeScreen(
                onOpenScan = { onTabChange(1) },
                onOpenActivity = { onTabChange(2) },
                onOpenProfile = { onTabChange(3) },
                onOpenTopup = { showTopup = true },
                onOpenTerminal = { onOpenTerminalSide(0) },
                onOpenMerchant = { showMerchantDashboard = true },
            )
            1 -> P2pScanScreen(resumeTick = resumeTick)
            2 -> P2pActivityScreen(onSelectReceipt = { selectedReceipt = it })
            else -> P2pProfileScreen(onBack = { onTabChange(0) })
        }
    }

    if (showTopup) {
        P2pTopupModalSheet(onDismiss = { showTopup = false })
    }
}

@Composable
private fun TerminalRoot(
    selectedTab: Int,
    resumeTick: Int,
    onTabChange: (Int) -> Unit,
    onOpenWalletSide: (() -> Unit)?,
) {
    val colors = FintechTheme.colors
    RootScaffold(
        terminalTabs,
        selectedTab,
        onTabChange,
        topBar = {
            if (onOpenWalletSide != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.surface)
                        .statusBarsPadding()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Merchant Terminal",
                        color = colors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    FintechTextButton(text = "Switch to Wallet", onClick = onOpenWalletSide)
                }
            }
        },
    ) {
        when (selectedTab) {
            0 -> TerminalDashboardScreen(resumeTick = resumeTick)
            1 -> GatewaySettingsScreen(resumeTick = resumeTick)
            2 -> MerchantPortalScreen(onNavigateToSettings = { onTabChange(1) })
            else -> DeveloperToolsScreen()
        }
    }
}

@Composable
private fun RootScaffold(
    tabs: List<RootTab>,
    selectedTab: Int,
    onTabChange: (Int) -> Unit,
    topBar: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val colors = FintechTheme.colors
    Scaffold(
        containerColor = colors.background,
        topBar = topBar,
        bottomBar = {
            NavigationBar(containerColor = colors.navigationBar) {
                tabs.forEachIndexed { index, tab ->
                    NavigationBarItem(
                        selected = selectedTab == index,
                        onClick = { onTabChange(index) },
                        icon = { NavIcon(tab.icon) },
                        label = { Text(tab.label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = colors.primary,
                            selectedTextColor = colors.primary,
                            indicatorColor = colors.primarySoft,
                            unselectedIconColor = colors.textSecondary,
                            unselectedTextColor = colors.textSecondary,
                        ),
                    )
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            content()
        }
    }
}

@Composable
private fun NavIcon(icon: TabIcon) {
    when (icon) {
        is TabIcon.Res -> Icon(painterResource(icon.resId), contentDescription = null, modifier = Modifier.size(22.dp))
        is TabIcon.Vector -> Icon(icon.imageVector, contentDescription = null)
    }
}

/**
 * The saved crash report when the activity was started with extra_diagnostic_mode (see
 * TerminalApplication), otherwise null.
 */
private fun readCrashReport(context: Context): String? {
    var current: Context? = context
    while (current != null && current !is Activity) {
        current = (current as? ContextWrapper)?.baseContext
    }
    val activity = current as? Activity ?: return null
    if (!activity.intent.getBooleanExtra("extra_diagnostic_mode", false)) return null
    val file = File(activity.filesDir, "last_crash.txt")
    return if (file.exists()) file.readText() else "No crash report was saved."
}
