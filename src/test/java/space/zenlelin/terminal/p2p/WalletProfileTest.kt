package space.zenlelin.terminal.p2p

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowToast
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.TestBackend
import space.zenlelin.terminal.appContext
import space.zenlelin.terminal.MainLooperToast
import space.zenlelin.terminal.launchApp
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.waitForText

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainLooperToast::class])
class WalletProfileTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        P2pApiClient.clearWallet()
        // This machine has no biometric hardware; Robolectric's BiometricManager says otherwise by default.
        Shadow.extract<ShadowBiometricManager>(appContext.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
    }

    private val http = OkHttpClient()

    /**
     * Throws on any non-2xx response with the path and body, so a failed setup step stops the test
     * with the server's message.
     */
    private fun post(path: String, body: JSONObject, token: String? = null, signature: String? = null): JSONObject {
        val req = Request.Builder().url(TestBackend.server.baseUrl + path)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
        token?.let { req.header("Authorization", "Bearer $it") }
        signature?.let { req.header("X-Gateway-Signature", it) }
        http.newCall(req.build()).execute().use { r ->
            val text = r.body!!.string()
            check(r.isSuccessful) { "$path: $text" }
            return JSONObject(text)
        }
    }

    /** Registers a wallet user through the server API, optionally with a PIN and a settled top-up. */
    private fun newUser(pin: String? = null, topUpSen: Long = 0): String {
        val email = TestBackend.uniqueEmail("prof")
        val token = post("/api/p2p/auth/register", JSONObject().put("email", email).put("password", "secret123").put("name", "Pat Lim"))
            .getString("session_token")
        pin?.let { post("/api/p2p/pin/set", JSONObject().put("pin", it), token) }
        if (topUpSen > 0) {
            // The event carries the amount the server answered with, which is not necessarily
            // topUpSen. The wallet is still credited topUpSen, so 10_000 shows as RM 100.00.
            val amount = post("/api/p2p/topup", JSONObject().put("amount_sen", topUpSen).put("method", "duitnow"), token).getLong("amount_sen")
            // Deriving the event key from the unique email keeps each user's payment event
            // distinct.
            val event = JSONObject().put("event_key", "EV-$email").put("amount_sen", amount).put("direction", "in")
                .put("paid_at_ms", System.currentTimeMillis())
            // Lowercase hex HMAC-SHA256 over the exact JSON text that post sends. The key matches
            // the terminal secret terminalSetup uses by default.
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("terminal-secret-1".toByteArray(), "HmacSHA256")) }
            post("/api/gateway/events", event, signature = mac.doFinal(event.toString().toByteArray()).joinToString("") { "%02x".format(it) })
        }
        return email
    }

    /** Signs in through the app and opens the profile tab. */
    private fun openProfile(email: String) {
        launchApp()
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput("secret123")
        rule.onNodeWithText("Sign In to Vault").performClick()
        rule.waitForText("Profile")
        rule.onNodeWithText("Profile").performClick()
        rule.waitForText("Sign Out")
    }

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    @Test fun setChangeAndResetThePin() {
        openProfile(newUser())
        rule.onNodeWithText("Set PIN").performClick()
        type("6-digit PIN", "111111"); type("Confirm PIN", "111111")
        rule.onNodeWithText("Save PIN").performClick()
        rule.waitForText("Change PIN")
        // The PIN reaches device storage only after the server accepts it, hence the wait.
        rule.waitUntil(5_000) { TerminalConfig.getSavedPin(appContext) == "111111" }

        // A wrong current PIN is refused and the dialog keeps what was typed.
        rule.onNodeWithText("Change PIN").performClick()
        type("Current PIN", "999999"); type("New PIN", "222222"); type("Confirm PIN", "222222")
        rule.onNodeWithText("Save PIN").performClick()
        rule.waitForText("Incorrect current PIN")
        // The first text field is "Current PIN". Replacing only it keeps the new PIN and
        // confirmation typed earlier.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("111111")
        rule.onNodeWithText("Save PIN").performClick()
        // The server check comes first, then the local save, so the wait is longer here.
        rule.waitUntil(10_000) { TerminalConfig.getSavedPin(appContext) == "222222" }

        // Reset with the password: a wrong password is refused, the right one replaces the PIN.
        rule.onNodeWithText("Forgot PIN").performClick()
        type("Current password", "wrong-pass"); type("New 6-digit PIN", "333333"); type("Confirm new PIN", "333333")
        rule.onNodeWithText("Reset PIN").performClick()
        rule.waitForText("Incorrect password")
        // The first text field here is "Current password"; the new PIN fields keep their text.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("secret123")
        rule.onNodeWithText("Reset PIN").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "6-digit PIN has been reset successfully!" }
        rule.waitUntil(5_000) { TerminalConfig.getSavedPin(appContext) == "333333" }
        rule.waitForText("Change PIN")
    }

    @Test fun biometricPayWithoutHardwareStaysOffThenSignOut() {
        openProfile(newUser(pin = "123456"))
        // The Biometric Pay switch is the only toggleable node on the profile.
        rule.onNode(isToggleable()).performClick()
        rule.waitForText("Enable Biometric Pay")
        type("Enter 6-digit PIN", "123456")
        rule.onNodeWithText("Confirm").performClick()
        // No biometric hardware here: the error shows, the PIN stays typed and the switch stays off.
        rule.waitForText("Biometric cancelled:", substring = true)
        assertFalse(TerminalConfig.isBiometricEnabled(appContext))
        rule.onNodeWithText("Cancel").performClick()
        rule.onNode(isToggleable()).assertIsOff()

        // Scrolls first because Sign Out can sit below the visible area of the profile.
        rule.onNodeWithText("Sign Out").performScrollTo().performClick()
        rule.waitForText("Sign In to Vault")
        assertNull(P2pApiClient.walletFlow.value)
        // Signing out clears both the wallet and the merchant session token.
        assertNull(MerchantSessionManager.getSessionToken(appContext))
    }

    @Test fun withdrawPartOfTheBalanceToABank() {
        openProfile(newUser(pin = "123456", topUpSen = 10_000))
        rule.waitForText("RM 100.00")
        rule.onNodeWithText("Withdraw").performScrollTo().performClick()
        rule.waitForText("Sign Pin & Request Payout")
        // "50.00" is the prefilled default amount, found by its text and replaced.
        rule.onNodeWithText("50.00").performTextReplacement("30.00")
        type("e.g. 1234567890", "1234567890")
        rule.onNodeWithText("Sign Pin & Request Payout").performScrollTo().performClick()
        rule.waitForText("Authorize withdrawal of RM 30.00")
        // The PIN field is found by its dot placeholder.
        type("••••••", "123456")
        rule.onNodeWithText("Authorize").performClick()
        rule.waitForText("Withdrawal Initiated")
        rule.waitForText("WDR", substring = true)
        rule.waitForText("Pending_review")
        rule.onNodeWithText("Return to Wallet").performScrollTo().performClick()
        // 100.00 - 30.00 = 70.00, so the balance drops while the withdrawal is still pending
        // review.
        rule.waitForText("RM 70.00")
    }

    @Test fun withdrawalOverTheBalanceOrWithAWrongPinIsRefused() {
        openProfile(newUser(pin = "123456", topUpSen = 2_000))
        rule.waitForText("RM 20.00")
        rule.onNodeWithText("Withdraw").performScrollTo().performClick()
        rule.waitForText("Sign Pin & Request Payout")
        type("e.g. 1234567890", "1234567890")
        // The default RM 50.00 is over the RM 20.00 balance: the request cannot be sent.
        rule.onNodeWithText("Sign Pin & Request Payout").performScrollTo().assertIsNotEnabled()

        // RM 10.00 fits within the RM 20.00 balance, so the button enables and the PIN is checked
        // next.
        rule.onNodeWithText("50.00").performTextReplacement("10.00")
        rule.onNodeWithText("Sign Pin & Request Payout").performScrollTo().performClick()
        type("••••••", "654321")
        rule.onNodeWithText("Authorize").performClick()
        rule.waitForText("Incorrect PIN")
        // The refused withdrawal leaves the balance at 2000 sen.
        assertEquals(2_000L, P2pApiClient.walletFlow.value?.balanceSen)
        // The refused PIN is not kept as the saved one.
        assertNull(TerminalConfig.getSavedPin(appContext))
    }
}
