package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.launch
import space.zenlelin.terminal.p2p.P2pApiClient

/**
 * Wallet reload through the payment gateway: creates a reload session for the amount, shows the
 * exact amount to pay, and re-checks the session each time the app comes back to the foreground
 * until the gateway has settled it; the wallet is then refreshed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun P2pTopupModalSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Opens fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    var amountText by remember { mutableStateOf("") }
    val isSubmittingState = remember { mutableStateOf(false) }
    var session by remember { mutableStateOf<P2pApiClient.ReloadSession?>(null) }
    var settled by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Empty or unparsable input counts as 0. Amounts are rounded to whole sen: "12.5" gives 1250.
    val amountDouble = amountText.toDoubleOrNull() ?: 0.0
    val amountSen = Math.round(amountDouble * 100)

    val pending = session
    // Lifecycle watching runs only while a session is pending. Once settled, the effect leaves
    // composition and is disposed.
    if (pending != null && !settled) {
        // A resume also arrives when the observer is added, so the first check runs at once.
        DisposableEffect(lifecycleOwner, pending.paymentRef) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    scope.launch {
                        // A failed check, or a session that is not yet done, is left as it is; the
                        // next resume checks again.
                        P2pApiClient.checkReloadStatus(context, pending.paymentRef).onSuccess { done ->
                            if (done) {
                                // The wallet refresh is called before settled switches the sheet
                                // to the done stage.
                                P2pApiClient.refresh(context)
                                settled = true
                            }
                        }
                    }
                }
            }
            // ObserverDisposable is the result Compose disposes when paymentRef or the lifecycle
            // owner changes, or when the effect leaves.
            lifecycleOwner.lifecycle.addObserver(observer)
            ObserverDisposable(lifecycleOwner, observer)
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color(0xFF0F172A),
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().imePadding().padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Reload Wallet", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // Close dismisses at every stage, including while a payment is still pending.
                TextButton(onClick = onDismiss) { Text("Close", color = Color(0xFF94A3B8)) }
            }

            when {
                // Three stages: amount entry while no session exists, waiting until settled, then
                // done.
                pending == null -> {
                    OutlinedTextField(
                        value = amountText,
                        onValueChange = { amountText = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Amount (RM)") },
                        placeholder = { Text("RM 1.00 – 1,000.00", color = Color(0xFF4B5563)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                            focusedBorderColor = Color(0xFF38BDF8), unfocusedBorderColor = Color(0xFF334155),
                        ),
                    )
                    errorMessage?.let { Text(it, color = Color(0xFFEF4444), fontSize = 12.sp) }
                    // Enabled only for 100 to 100,000 sen (RM 1.00 to 1,000.00) and while no
                    // request is in flight. isSubmittingState is set before the request starts, so
                    // a second tap is refused.
                    Button(
                        onClick = {
                            isSubmittingState.value = true
                            errorMessage = null
                            scope.launch {
                                // amountSen is the value at the moment of the tap. On success, the
                                // session moves the sheet to the waiting stage.
                                P2pApiClient.createGatewayReload(context, amountSen)
                                    .onSuccess { session = it }
                                    .onFailure { errorMessage = it.message ?: "Could not start the reload" }
                                // Cleared after either outcome, so the button works again after an
                                // error.
                                isSubmittingState.value = false
                            }
                        },
                        enabled = amountSen in 100L..100_000L && !isSubmittingState.value,
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8)),
                    ) {
                        P2pTopupModalSheetButtonContent(amountDouble, amountSen, isSubmittingState)
                    }
                }
                !settled -> {
                    P2pTopupModalSheetExactAmountContent(pending, haptic, context)
                    Text(
                        "Waiting for payment. Pay exactly this amount; the status is checked again when you return to the app.",
                        color = Color(0xFF94A3B8), fontSize = 12.sp,
                    )
                    Text("Reference ${pending.paymentRef}", color = Color(0xFF64748B), fontSize = 11.sp)
                }
                else -> {
                    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Outlined.CheckCircle, null, modifier = Modifier.size(48.dp), tint = Color(0xFF34D399))
                        Spacer(Modifier.height(8.dp))
                        Text("Top-up received", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        // The amount comes from the session, not from the field.
                        Text("RM ${pending.baseAmountMyr} added to your wallet", color = Color(0xFF94A3B8), fontSize = 13.sp)
                    }
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669)),
                    ) { Text("Done", color = Color.White, fontWeight = FontWeight.Bold) }
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
