package space.zenlelin.terminal.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.R
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechTheme

/**
 * The report TerminalApplication saved in last_crash.txt before relaunching the app with
 * extra_diagnostic_mode; it can be copied, and Continue opens the app as usual.
 */
@Composable
fun CrashReportScreen(report: String, onClose: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val colors = FintechTheme.colors

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .statusBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Crash Report", color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("The app stopped unexpectedly. The last report is below.", color = colors.textSecondary, fontSize = 12.sp)
            }
            IconButton(onClick = {
                clipboard.setText(AnnotatedString(report))
                Toast.makeText(context, "Crash report copied", Toast.LENGTH_SHORT).show()
            }) {
                Icon(
                    painterResource(R.drawable.ic_copy),
                    contentDescription = "Copy report",
                    modifier = Modifier.size(20.dp),
                    tint = colors.textPrimary,
                )
            }
        }
        Text(
            text = report,
            color = colors.textSecondary,
            fontFamily = FontFamily.Monospace,
            fontSize = 11.sp,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(colors.surface, FintechShapes.card)
                .padding(12.dp)
                .verticalScroll(rememberScrollState())
                .horizontalScroll(rememberScrollState()),
        )
        PrimaryButton(text = "Continue", onClick = onClose, modifier = Modifier.fillMaxWidth())
    }
}
