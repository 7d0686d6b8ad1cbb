/*
 * Shows the exact-amount section of a reload sheet: a caption, the session's amount in large split
 * form, an optional note about the sen offset, and a button that copies that amount. The
 * composable reads amountMyr and offsetSen from the session on each composition and keeps no state
 * of its own. The haptic and context parameters are only forwarded to copyToClipboard when the
 * button is pressed.
 */
package space.zenlelin.terminal.p2p.ui

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.R
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.ui.components.SplitSenAmount
import space.zenlelin.terminal.ui.theme.TerminalTheme

@Composable
internal fun P2pTopupModalSheetExactAmountContent(
    session: P2pApiClient.ReloadSession,
    haptic: HapticFeedback,
    context: Context,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Transfer EXACT Amount", color = Color(0xFF94A3B8),
            fontSize = 12.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp
        )
        Spacer(Modifier.height(6.dp))

        // This one value feeds the large figure, the clipboard copy, the toast message and the
        // button label, so all four always show the same amount.
        val myr = session.amountMyr
        val offsetSen = session.offsetSen
        // amountMyr already holds the sen offset, so the big figure splits that same value; the dark
        // palette keeps its ringgit part readable on the sheet's dark background.
        TerminalTheme(darkTheme = true) { SplitSenAmount(amountMyr = myr, fontSize = 34.sp) }

        // The sen offset makes the transfer amount unique so the payment can be matched
        if (offsetSen > 0) {
            // When offsetSen is zero or negative, this spacer and the note are both skipped,
            // leaving only the 12dp gap between the amount and the button.
            Spacer(Modifier.height(6.dp))
            // For example, offsetSen = 37 gives "Includes 37 sen unique verification code for
            // instant detection".
            Text(
                text = "Includes $offsetSen sen unique verification code for instant detection",
                color = Color(0xFF38BDF8), fontSize = 11.sp, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }

        Spacer(Modifier.height(12.dp))
        // The click lambda captures myr, passing "Exact Amount" as the label and "Exact amount RM
        // <myr> copied!" as the message.
        Button(
            onClick = {
                copyToClipboard(haptic, context, "Exact Amount", myr, "Exact amount RM $myr copied!")
            },
            modifier = Modifier.fillMaxWidth().height(42.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B)),
            border = BorderStroke(1.dp, Color(0xFF334155))
        ) {
            // The null content description marks the icon as decorative, so accessibility services
            // announce only the button's text.
            Icon(
                painterResource(R.drawable.ic_copy),
                null,
                modifier = Modifier.size(16.dp),
                tint = Color(0xFF38BDF8)
            )
            Spacer(Modifier.width(8.dp))
            // Repeating myr in the label shows users exactly what value the tap will copy.
            Text(
                text = "Copy Exact Amount (${myr})",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
