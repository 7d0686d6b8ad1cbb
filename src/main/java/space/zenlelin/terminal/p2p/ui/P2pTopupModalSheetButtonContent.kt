/*
 * Renders the inside of a row-based payment button, showing a white spinner while a submission is
 * in progress and otherwise a label with the amount to two decimals.
 */
package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.P2pTopupModalSheetButtonContent(
    amountDouble: Double,
    amountSen: Long,
    isSubmittingState: MutableState<Boolean>,
) {
    // The state is read during composition, so changing it from the caller swaps the spinner and
    // the label.
    if (isSubmittingState.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.White
        )
    } else {
        // Zero or negative amounts show "0.00"; 12.5 shows "12.50".
        val formatted = if (amountDouble > 0.0) "%.2f".format(amountDouble) else "0.00"
        // Colour is judged by amountSen alone, with both ends inclusive, so 100 is white and 99 is
        // dimmed.
        Text(
            "Proceed to Payment (RM $formatted) →",
            // Label is dimmed while the amount is outside the accepted range
            color = if (amountSen in 100L..100_000L) Color.White else Color(0xFF64748B),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
