package space.zenlelin.terminal.p2p

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import space.zenlelin.terminal.TestBackend
import space.zenlelin.terminal.launchApp
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.waitForText

@RunWith(RobolectricTestRunner::class)
class WalletAuthTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Every test starts signed out, so launchApp opens on the sign-in screen.
     */
    @Before fun signedOut() = P2pApiClient.clearWallet()

    private fun fillAndSubmit(email: String, password: String, name: String? = null) {
        // Register mode adds the "Full name" field and changes the submit label, so the mode is
        // switched before typing.
        if (name != null) {
            rule.onNodeWithText("Register").performClick()
            rule.onNodeWithText("Full name").performTextInput(name)
        }
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText(if (name != null) "Register Merchant Vault" else "Sign In to Vault").performClick()
    }

    @Test fun registerSignOutAndSignInAgainShowsTheWallet() {
        // A unique email keeps registration from colliding with users already on the shared stub
        // server.
        val email = TestBackend.uniqueEmail("alice")
        launchApp()
        fillAndSubmit(email, "secret123", "Alice Tan")
        // RM 0.00 is a new wallet's balance; seeing it marks arrival on the home screen.
        rule.waitForText("RM 0.00", substring = true)
        assertTrue(MerchantSessionManager.authState.value is MerchantSessionManager.AuthState.LoggedIn)

        rule.onNodeWithText("Profile").performClick()
        rule.waitForText("Sign Out")
        rule.onNodeWithText("Sign Out").performClick()
        rule.waitForText("Sign In to Vault")

        fillAndSubmit(email, "secret123")
        rule.waitForText("RM 0.00", substring = true)
        assertEquals(email, P2pApiClient.walletFlow.value?.email)
    }

    @Test fun wrongPasswordShowsTheServerMessage() {
        val email = TestBackend.uniqueEmail("bob")
        launchApp()
        fillAndSubmit(email, "secret123", "Bob Lee")
        rule.waitForText("RM 0.00", substring = true)
        // Clearing the session outside the UI must send the app back to the sign-in screen.
        MerchantSessionManager.clearSession(space.zenlelin.terminal.appContext)
        rule.waitForText("Sign In to Vault")
        fillAndSubmit(email, "not-the-password")
        rule.waitForText("Invalid email or password")
    }
}
