package space.zenlelin.terminal

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/** The stubs/ backend, started once per test sandbox; tests use fresh accounts so they don't clash. */
object TestBackend {
    /**
     * Lazy: the server starts on first use and then serves every test in the sandbox.
     */
    val server: StubServer by lazy { StubServer().start() }
    private var counter = 0
    fun uniqueEmail(prefix: String) = "$prefix${System.nanoTime() % 1_000_000}${counter++}@test.kryz"
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** Points the app at the stub server and launches MainActivity as the launcher would. */
fun launchApp(
    openTab: String? = null,
    merchantMode: Boolean = false,
    serverUrl: String = TestBackend.server.baseUrl,
): ActivityScenario<MainActivity> {
    // Both are written before launch so the activity reads them as it starts.
    TerminalConfig.setServerUrl(appContext, serverUrl)
    TerminalConfig.setMerchantMode(appContext, merchantMode)
    val intent = Intent(appContext, MainActivity::class.java)
    if (openTab != null) intent.putExtra("open_tab", openTab)
    return ActivityScenario.launch(intent)
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
    try {
        waitUntil(timeoutMs) { hasNodeWithText(text, substring) }
    } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
        // The timeout becomes an assertion failure that lists what was on screen.
        throw AssertionError("\"$text\" not shown; visible: ${visibleTexts()}", e)
    }
}

/** Every text on screen, for failure messages. */
fun ComposeTestRule.visibleTexts(): List<String> =
    onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        fun walk(n: SemanticsNode): List<String> =
            (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                (n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") } ?: emptyList()) +
                n.children.flatMap { walk(it) }
        // Every root is walked, so dialog texts are listed too; field contents appear in brackets,
        // e.g. [Kedai].
        walk(root)
    }

/**
 * The unmerged tree finds a text even inside a merged button or row; with substring false the
 * whole text must match.
 */
fun ComposeTestRule.hasNodeWithText(text: String, substring: Boolean = false): Boolean =
    onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

/**
 * The compose test's unconfined dispatcher resumes the screens' coroutines on the IO thread after a
 * request (on a device they resume on the main thread); this lets their Toasts be made there.
 */
@Implements(Toast::class)
class MainLooperToast : ShadowToast() {
    // With no looper given, the Toast is made on the main looper.
    @Implementation protected fun getLooper(looper: Looper?): Looper = looper ?: Looper.getMainLooper()
}
