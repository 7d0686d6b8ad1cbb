package space.zenlelin.terminal.ui

import space.zenlelin.terminal.data.NotificationLog

/** Opens one log's detail when its row is tapped. */
internal class LogClickAction(
    private val onSelectLogForDetail: (NotificationLog?) -> Unit,
    private val log: NotificationLog,
) : () -> Unit {
    override fun invoke() {
        // Always passes the captured log, never null, even though the callback accepts null.
        onSelectLogForDetail(log)
    }
}
