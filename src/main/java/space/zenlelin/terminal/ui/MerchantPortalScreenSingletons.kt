package space.zenlelin.terminal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import space.zenlelin.terminal.ui.components.EmptyState
import space.zenlelin.terminal.ui.components.SectionHeader

// Shared composable lambdas used by the merchant portal screen.
object MerchantPortalScreenSingletons {
    /**
     * This is the empty-list placeholder for the merchant's own withdrawals. The system-wide empty
     * queue uses systemQueueClearEmptyState instead.
     */
    internal var noWithdrawalsEmptyState: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            title = "No Withdrawals Yet",
            description = "Submit a withdrawal request to transfer settled funds into your bank account.",
            icon = Icons.Default.Info
        )
    }

    /**
     * The Check icon appears both here and in systemQueueClearEmptyState, so the two empty states
     * differ only in their text.
     */
    internal var noPaymentsEmptyState: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            title = "No Payments Received",
            description = "Customer settlements and instant payments will appear here in real time.",
            icon = Icons.Default.Check
        )
    }

    /**
     * The arrow is tinted with a fixed light purple. Its content description is read by
     * accessibility services.
     */
    internal var openWebArrowIcon: @Composable () -> Unit = {
        Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Open Web", tint = Color(0xFFC084FC))
    }

    /**
     * Section title for the system withdrawal queue; systemQueueClearEmptyState is the placeholder
     * under it. Every member of this object is a var, so assigning a new lambda changes what every
     * later reader composes on every screen that uses it. The header takes no parameters, so its
     * text is fixed unless the whole lambda is replaced.
     */
    internal var withdrawalQueueHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("MERCHANT WITHDRAWAL QUEUE")
    }

    /**
     * This is shown when the system withdrawal queue under withdrawalQueueHeader has no pending
     * requests.
     */
    internal var systemQueueClearEmptyState: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            title = "System Queue Clear",
            description = "No pending withdrawal requests in the system queue.",
            icon = Icons.Default.Check
        )
    }
}
