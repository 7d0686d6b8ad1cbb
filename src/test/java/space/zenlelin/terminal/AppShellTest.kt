package space.zenlelin.terminal

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.p2p.AppLockManager
import space.zenlelin.terminal.p2p.P2pApiClient

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Wallet, merchant session and lock state live in shared objects, so each test starts signed
     * out and unlocked whatever the previous one left.
     */
    @Before fun signedOutAndUnlocked() {
        P2pApiClient.clearWallet()
        MerchantSessionManager.clearSession(appContext)
        AppLockManager.onAppForegrounded()
        AppLockManager.unlock()
    }

    /** A fresh wallet user registered through the app's client; the session is saved as on sign-in. */
    private fun signedInUser(pin: String? = null): String {
        // Unique per call, so tests and re-runs against the same stub server never register the
        // same account twice.
        val email = TestBackend.uniqueEmail("shell")
        TerminalConfig.setServerUrl(appContext, TestBackend.server.baseUrl)
        runBlocking {
            // getOrThrow fails the test here if the server refuses, instead of later as a missing
            // text.
            P2pApiClient.register(appContext, email, "secret123", "Shell User").getOrThrow()
            if (pin != null) P2pApiClient.setPin(appContext, pin).getOrThrow()
        }
        return email
    }

    /**
     * Delivers the intent to the running activity, so this covers the new-intent path rather than
     * a fresh launch.
     */
    private fun ActivityScenario<MainActivity>.newIntent(openTab: String?) = onActivity {
        val intent = Intent(it, MainActivity::class.java)
        if (openTab != null) intent.putExtra("open_tab", openTab)
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent)
    }

    private fun assertShown(text: String) = rule.waitForText(text)
    private fun assertNotShown(text: String) =
        assertFalse("\"$text\" shown: ${rule.visibleTexts()}", rule.hasNodeWithText(text))

    @Test fun walletSideOpensEachTabByIntent() {
        signedInUser()
        // An unknown tab and no tab both land on home, which shows "Terminal".
        for ((tab, marker) in listOf("pay" to "Scan & Pay", "activity" to "Wallet Activity", "profile" to "Sign Out",
            "nonsense" to "Terminal", null to "Terminal")) {
            launchApp(openTab = tab).use { assertShown(marker) }
        }
        // The upper-case alias must open the activity tab.
        launchApp(openTab = "HISTORY").use { scenario ->
            assertShown("Wallet Activity")
            scenario.newIntent(null)          // no extra: the tab stays
            // The text is already on screen, so without waiting for idle the check would pass
            // before the intent is handled.
            rule.waitForIdle(); assertShown("Wallet Activity")
            scenario.newIntent("settings")    // wallet side: settings is the profile
            assertShown("Sign Out")
            scenario.newIntent("qr")
            assertShown("Scan & Pay")
            scenario.newIntent("bogus")       // unknown value: home
            assertShown("Terminal")
        }
    }

    @Test fun terminalSideOpensEachTabByIntent() {
        for ((tab, marker) in listOf("gateway" to "Gateway secret", "portal" to "Merchant & Operator Sign In",
            "tools" to "Developer tools", "nonsense" to "Search payer, reference or amount")) {
            launchApp(openTab = tab, merchantMode = true).use { assertShown(marker) }
        }
        // Capitalised alias, expected to open the developer tools.
        launchApp(openTab = "Simulator", merchantMode = true).use { scenario ->
            assertShown("Developer tools")
            scenario.newIntent(null)
            rule.waitForIdle(); assertShown("Developer tools")
            scenario.newIntent("settings")    // terminal side: settings is the gateway
            assertShown("Gateway secret")
            scenario.newIntent("merchant")
            assertShown("Merchant & Operator Sign In")
        }
    }

    @Test fun switchesBetweenWalletAndTerminalSides() {
        signedInUser()
        launchApp().use {
            assertShown("Terminal")
            rule.onNodeWithText("Terminal").performScrollTo().performClick()
            assertShown("Switch to Wallet")
            // The side is persisted in TerminalConfig, not only shown.
            assertTrue(TerminalConfig.isMerchantMode(appContext))
            rule.onNodeWithText("Switch to Wallet").performClick()
            assertShown("Terminal")
            assertNotShown("Switch to Wallet")
            assertFalse(TerminalConfig.isMerchantMode(appContext))
        }
    }

    @Test fun walletWithPinLocksAfterBackgroundAndUnlocksWithTheRightPin() {
        signedInUser(pin = "246810")
        launchApp().use { scenario ->
            assertShown("Terminal")
            assertNotShown("Wallet Locked")
            // CREATED then RESUMED stands for leaving the app and coming back; with a PIN set this
            // must lock.
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            assertShown("Wallet Locked")

            rule.onNodeWithText("PIN").performTextInput("123")
            rule.onNodeWithText("Unlock").performClick()
            assertShown("PIN must be exactly 6 digits")
            // performTextInput appends, so the field now holds 123456: six digits, but the wrong
            // PIN.
            rule.onNodeWithText("PIN").performTextInput("456")
            rule.onNodeWithText("Unlock").performClick()
            assertShown("Incorrect PIN")
            assertTrue(AppLockManager.isLocked.value)

            // This unlocks only if the field is empty again after the wrong PIN, since the input
            // appends.
            rule.onNodeWithText("PIN").performTextInput("246810")
            rule.onNodeWithText("Unlock").performClick()
            assertShown("Terminal")
            assertFalse(AppLockManager.isLocked.value)
        }
    }

    @Test fun walletWithoutPinIsNotLocked() {
        signedInUser()
        launchApp().use { scenario ->
            assertShown("Terminal")
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            // Gives the lock time to appear, so its absence is not checked too early.
            rule.waitForIdle()
            assertNotShown("Wallet Locked")
            assertShown("Terminal")
        }
    }

    @Test fun diagnosticModeShowsTheLastCrashReport() {
        File(appContext.filesDir, "last_crash.txt").writeText("java.lang.IllegalStateException: boom at Foo.kt:42")
        TerminalConfig.setServerUrl(appContext, TestBackend.server.baseUrl)
        // Launched by hand so the diagnostic extra is on the intent; the server URL is set
        // beforehand as launchApp would.
        val intent = Intent(appContext, MainActivity::class.java).putExtra("extra_diagnostic_mode", true)
        ActivityScenario.launch<MainActivity>(intent).use {
            assertShown("Crash Report")
            assertShown("java.lang.IllegalStateException: boom at Foo.kt:42")
            rule.onNodeWithText("Continue").performClick()
            // No wallet is signed in, so after the report the sign-in screen follows.
            assertShown("Sign In to Vault")
            assertNotShown("Crash Report")
        }
        // A normal launch afterwards shows no report; only the diagnostic extra brings it up.
        launchApp().use {
            assertShown("Sign In to Vault")
            assertNotShown("Crash Report")
        }
    }
}
