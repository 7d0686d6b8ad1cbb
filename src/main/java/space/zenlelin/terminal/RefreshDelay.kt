package space.zenlelin.terminal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Delay before resetting the pull-to-refresh indicator.
 */
suspend fun clearRefreshingAfterDelay(isRefreshing: MutableState<Boolean>) {
    // Holds the refresh indicator visible for 500 ms before clearing it.
    delay(500)
    isRefreshing.value = false
}
