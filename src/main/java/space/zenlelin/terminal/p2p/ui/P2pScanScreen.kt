package space.zenlelin.terminal.p2p.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import space.zenlelin.terminal.R
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.p2p.RecipientInfo
import space.zenlelin.terminal.p2p.TransferSuccessReceipt
import space.zenlelin.terminal.ui.WalletHomeScreenSingletons

/**
 * Pay tab: a scanner (a stand-in here, as there is no camera) with manual entry of a wallet ID, tag
 * or email, and the wallet's own QR to receive. A scanned or typed code is resolved to a recipient
 * and paid through P2pTransferModalSheet; the receipt follows. resumeTick changes each time the
 * tab is shown again, which lets the scanner accept codes again.
 */
@Composable
fun P2pScanScreen(resumeTick: Int) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val wallet by P2pApiClient.walletFlow.collectAsState()

    val selectedTabIndex = remember { mutableIntStateOf(0) }
    val isProcessing = remember { mutableStateOf(false) }
    val showManualDialog = remember { mutableStateOf(false) }
    val manualInput = remember { mutableStateOf("") }
    var isResolving by remember { mutableStateOf(false) }
    var scanError by remember { mutableStateOf<String?>(null) }
    var recipient by remember { mutableStateOf<RecipientInfo?>(null) }
    var completedReceipt by remember { mutableStateOf<TransferSuccessReceipt?>(null) }

    // Runs on the first composition and again whenever resumeTick changes. Clearing isProcessing
    // lets onCodeDetected accept the next code.
    LaunchedEffect(resumeTick) { isProcessing.value = false }

    // Resolves text to a recipient; a non-null recipient opens the transfer sheet below. The
    // earlier error is cleared first, and isResolving is reset after success and failure alike. A
    // failure without a message shows "Recipient not found".
    val onQrScanned: (String) -> Unit = { text ->
        scanError = null
        isResolving = true
        scope.launch {
            P2pApiClient.resolveQr(context, text)
                .onSuccess { recipient = it }
                .onFailure { scanError = it.message ?: "Recipient not found" }
            isResolving = false
        }
    }
    // The camera hands every decoded code here; one code is handled at a time.
    val onCodeDetected: (String) -> Unit = { text ->
        if (!isProcessing.value) {
            // This is set before the coroutine starts, so codes that arrive in the meantime are
            // dropped rather than resolved twice. This screen itself clears it only when
            // resumeTick changes.
            isProcessing.value = true
            scope.launch { resumeScanAfterDelay(onQrScanned, text, isProcessing) }
        }
    }

    // Copied to a local val because a delegated var cannot be smart-cast.
    val receipt = completedReceipt
    // While a receipt is shown it replaces the whole screen, including tabs, dialog and sheet. The
    // remembered state above is kept, so onDone brings the tabs back as they were.
    if (receipt != null) {
        TransferReceiptScreen(receipt = receipt, onDone = { completedReceipt = null })
        return
    }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0F1A)).statusBarsPadding()) {
        TabRow(
            selectedTabIndex = selectedTabIndex.intValue,
            containerColor = Color(0xFF0F1422),
            contentColor = Color.White,
            indicator = { tabPositions -> SelectedTabIndicator(tabPositions, selectedTabIndex) },
        ) {
            Tab(
                selected = selectedTabIndex.intValue == 0,
                onClick = { selectedTabIndex.intValue = 0 },
                text = { Text("Scan & Pay") },
            )
            Tab(
                selected = selectedTabIndex.intValue == 1,
                onClick = { selectedTabIndex.intValue = 1 },
                text = { Text("My QR") },
            )
        }

        if (selectedTabIndex.intValue == 0) {
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                QrScannerStandIn(onCodeDetected)
                Button(
                    onClick = { showManualDialog.value = true },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8)),
                ) {
                    Text("Enter Recipient Manually", color = Color.White, fontWeight = FontWeight.Bold)
                }
                if (isResolving) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color(0xFF38BDF8), strokeWidth = 2.dp)
                }
                scanError?.let {
                    Text(it, color = Color(0xFFEF4444), fontSize = 13.sp, textAlign = TextAlign.Center)
                }
            }
        } else {
            // Until a wallet is loaded, the name, tag and ID are shown blank.
            MyQrContent(context, wallet?.name ?: "", wallet?.tag ?: "", wallet?.id ?: "")
        }
    }

    if (showManualDialog.value) {
        Dialog(onDismissRequest = { showManualDialog.value = false }) {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF131D32)),
                border = BorderStroke(1.dp, Color(0xFF223150)),
            ) {
                // Manual entry gets onQrScanned directly, so typed codes bypass the isProcessing
                // gate that camera codes go through.
                ManualEntryContent(manualInput, onQrScanned, showManualDialog)
            }
        }
    }

    // Completing the transfer clears recipient, which closes the sheet. It also stores the
    // receipt, which takes over the screen on the next composition.
    recipient?.let { r ->
        P2pTransferModalSheet(
            recipient = r,
            onDismiss = { recipient = null },
            onTransferComplete = {
                recipient = null
                completedReceipt = it
            },
        )
    }
}

/**
 * Stands in for the camera preview, which this device does not have; a camera would pass each
 * decoded code to onCodeDetected.
 */
@Composable
private fun QrScannerStandIn(onCodeDetected: (String) -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(260.dp)
            .background(Color(0xFF0F172A), RoundedCornerShape(18.dp))
            .border(2.dp, Color(0xFF334155), RoundedCornerShape(18.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(painterResource(R.drawable.ic_qr_scanner), null, modifier = Modifier.size(48.dp), tint = Color(0xFF38BDF8))
            Spacer(Modifier.height(10.dp))
            Text("Camera not available", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("Enter the recipient manually below.", color = Color(0xFF94A3B8), fontSize = 12.sp)
        }
    }
}

/** The wallet's own QR for receiving; the screen is made bright while it is shown. */
@Composable
private fun MyQrContent(context: Context, name: String, tag: String, walletId: String) {
    // Keyed on context. The effect starts when this tab is shown and is disposed when the Scan &
    // Pay tab replaces it or the screen leaves composition.
    DisposableEffect(context) {
        val window = context.findActivity()?.window
        // Read before the override, so the earlier value can be handed to the disposer. With no
        // window, the platform's no-override value is used.
        val prevBrightness = window?.attributes?.screenBrightness ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        if (window != null) {
            // Window attributes only change when the modified LayoutParams are assigned back.
            val brightnessParams = window.attributes
            brightnessParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
            window.attributes = brightnessParams
        }
        // This result is what Compose disposes. window is null when no Activity was found, and
        // then nothing was changed above.
        BrightnessRestorer(window, prevBrightness)
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(bottom = 16.dp)) {
                WalletHomeScreenSingletons.paymentQrCode(this)
                Text(name, color = Color(0xFF0F172A), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The @tag line is left out for a blank tag.
                if (tag.isNotBlank()) Text("@$tag", color = Color(0xFF0B4BD8), fontSize = 13.sp)
                Text("Wallet ID $walletId", color = Color(0xFF475569), fontSize = 12.sp)
            }
        }
        Text("Show this code to get paid from another Kryz wallet.", color = Color(0xFF94A3B8), fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Unwraps ContextWrapper base contexts until an Activity turns up; null when the chain ends
 * without one.
 */
private fun Context.findActivity(): Activity? =
    generateSequence(this) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()
