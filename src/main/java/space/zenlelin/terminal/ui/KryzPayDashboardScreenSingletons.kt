/*
 * Keeps the dashboard's refresh icon, transaction feed heading and two action labels as reusable
 * composable lambdas. Each one is typed for the receiver its slot expects: no receiver for a plain
 * slot, LazyItemScope for a lazy list item, and RowScope for button content.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

// Shared composable lambdas used by the KryzPay dashboard screen.
object KryzPayDashboardScreenSingletons {
    /**
     * The 18 dp size replaces the Icon default of 24 dp. The fixed near-white tint ignores the
     * surrounding content color.
     */
    internal var refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh", modifier = Modifier.size(18.dp), tint = Color(0xFFF8FAFC))
    }

    /**
     * Copying monoCode keeps its font while overriding color, size and weight. The tnum font
     * feature asks for tabular, equal-width digits. The horizontal padding uses the shared
     * FintechSpacing.md step.
     */
    internal var liveTransactionFeedHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "LIVE TRANSACTION FEED",
            modifier = Modifier.padding(horizontal = FintechSpacing.md, vertical = 2.dp),
            style = FintechTypographyStyles.monoCode.copy(
                color = Color(0xFF94A3B8),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                fontFeatureSettings = "tnum",
                letterSpacing = 1.sp
            )
        )
    }

    /**
     * This label and instantSettleLabel are 12 sp bold with no color, so they follow the
     * LocalContentColor of the button that holds them.
     */
    internal var receiveQrLabel: @Composable RowScope.() -> Unit = {
        Text("Receive QR", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    internal var instantSettleLabel: @Composable RowScope.() -> Unit = {
        Text("Instant Settle", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
