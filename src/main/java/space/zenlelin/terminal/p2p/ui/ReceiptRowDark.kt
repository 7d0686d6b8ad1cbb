package space.zenlelin.terminal.p2p.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.R

/** Label on the left, value on the right, on the dark receipt card; copyable rows add a copy icon. */
@Composable
internal fun ReceiptRowDark(
    label: String,
    value: String,
    isCopyable: Boolean = false,
    onCopyClick: (() -> Unit)? = null,
) {
    // Top alignment keeps the label level with the first line when a long value wraps onto several
    // lines.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = Color(0xFF94A3B8), fontSize = 13.sp)
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the value all the width left after the label and the 12dp gap. A long
        // value therefore wraps inside it instead of pushing the label off the row.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(value, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End)
            // Both conditions must hold, so isCopyable with a null callback shows no icon. The
            // description names the row, for example "Copy Reference".
            if (isCopyable && onCopyClick != null) {
                Spacer(Modifier.width(6.dp))
                Icon(
                    painterResource(R.drawable.ic_copy),
                    contentDescription = "Copy $label",
                    modifier = Modifier.size(16.dp).clickable(onClick = onCopyClick),
                    tint = Color(0xFF38BDF8),
                )
            }
        }
    }
}
