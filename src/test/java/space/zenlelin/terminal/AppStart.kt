package space.zenlelin.terminal

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host (README): MainActivity under Robolectric with TerminalApplication, pointed at
 * -Dserver.url (default: the stubs/ server in-process), optionally -Dopen_tab; runs -Dseconds, prints the
 * visible texts and writes target/app-start.png. Not part of the test suite (surefire excludes it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test fun start() {
        // A blank or missing property falls back to the in-process stub server.
        val url = System.getProperty("server.url")?.takeIf { it.isNotBlank() } ?: TestBackend.server.baseUrl
        val scenario = launchApp(System.getProperty("open_tab")?.takeIf { it.isNotBlank() }, serverUrl = url)
        // Defaults to 3 s when unset or not a number; -Dseconds=10 runs for 10 000 ms.
        val until = System.currentTimeMillis() + 1000L * (System.getProperty("seconds")?.toLongOrNull() ?: 3L)
        // Keeps the composition idle while real time passes, so network calls and timers can
        // complete.
        while (System.currentTimeMillis() < until) { rule.waitForIdle(); Thread.sleep(100) }
        rule.visibleTexts().forEach { println("TEXT: $it") }
        scenario.onActivity { activity ->
            val v = activity.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            // Relative to the working directory; drawing real pixels relies on the class's NATIVE
            // graphics mode.
            File("target/app-start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: target/app-start.png (${v.width}x${v.height})")
        }
    }
}
