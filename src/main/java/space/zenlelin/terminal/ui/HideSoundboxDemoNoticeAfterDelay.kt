package space.zenlelin.terminal.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Hides the soundbox demo notice 2.5 seconds after it was shown.
internal class HideSoundboxDemoNoticeAfterDelay(
    private val showSoundboxDemoNotice: MutableState<Boolean>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // delay can be cancelled. If the scope is cancelled before 2500 ms pass, the notice stays
        // shown.
        delay(2500L)
        setSoundboxDemoNotice(showSoundboxDemoNotice, false)
    }
}
