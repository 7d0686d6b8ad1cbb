package space.zenlelin.terminal.p2p.ui

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import space.zenlelin.terminal.p2p.TransferSuccessReceipt

/** Full-screen receipt of a completed transfer, with share (as text) and done actions. */
@Composable
fun TransferReceiptScreen(receipt: TransferSuccessReceipt, onDone: () -> Unit) {
    val context = LocalContext.current
    val formattedDate = remember(receipt.timestamp) {
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date(receipt.timestamp))
    }
    val details = remember(receipt, context, formattedDate) {
        FullScreenStatusReceiptContent(receipt, context, formattedDate)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0F1A))
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(12.dp))
        Box(
            modifier = Modifier.size(72.dp).clip(CircleShape).background(Color(0xFF052E16)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(40.dp), tint = Color(0xFF22C55E))
        }
        Text("Transfer Successful", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
        Text("RM ${receipt.amountMyr}", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Black)

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF141A2B)),
            border = BorderStroke(1.dp, Color(0xFF232D42)),
        ) {
            with(details) { invoke() }
        }

        OutlinedButton(
            onClick = {
                val text = buildString {
                    appendLine("Kryz Pay receipt")
                    appendLine("Recipient: ${receipt.recipientName} (${receipt.recipientTag})")
                    appendLine("Amount: RM ${receipt.amountMyr}")
                    appendLine("Reference: ${receipt.reference}")
                    appendLine("Date & Time: $formattedDate")
                    if (!receipt.note.isNullOrBlank()) appendLine("Note: ${receipt.note}")
                }
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                context.startActivity(Intent.createChooser(shareIntent, "Share Receipt"))
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, Color(0xFF334155)),
            content = P2pTransferModalSheetSingletons.shareReceiptLabel,
        )
        Button(
            onClick = onDone,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B4BD8)),
            content = P2pTransferModalSheetSingletons.doneLabel,
        )
    }
}
