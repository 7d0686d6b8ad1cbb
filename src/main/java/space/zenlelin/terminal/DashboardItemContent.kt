package space.zenlelin.terminal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import space.zenlelin.terminal.data.NotificationLog
import space.zenlelin.terminal.ui.NotificationLogRow
import space.zenlelin.terminal.ui.StaggeredItem

/**
 * Item content for the dashboard log list, wrapping each entry in [StaggeredItem].
 */
class DashboardItemContent(
    private val items: List<NotificationLog>,
    private val onSelectLogForDetail: (NotificationLog) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws IndexOutOfBoundsException unless index is within items; the caller must pass the
        // list's own item count.
        val log = items[index]
        StaggeredItem(key = log.id) {
            NotificationLogRow(log = log, onSelectLogForDetail = onSelectLogForDetail)
        }
    }
}
