package space.zenlelin.terminal.p2p

import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import java.net.HttpURLConnection
import java.net.URL
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import space.zenlelin.terminal.TestBackend
import space.zenlelin.terminal.appContext
import space.zenlelin.terminal.hasNodeWithText
import space.zenlelin.terminal.MainLooperToast
import space.zenlelin.terminal.launchApp
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.visibleTexts
import space.zenlelin.terminal.waitForText

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainLooperToast::class])
class WalletScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    private class User(val email: String, val name: String, val token: String, val tag: String)

    @Before fun signedOut() {
        MerchantSessionManager.clearSession(appContext)
        P2pApiClient.clearWallet()
        // Each test also starts with the app lock released.
        AppLockManager.unlock()
    }

    // ── server API helpers (test setup and checks only) ──────────────────────
    private fun api(path: String, body: JSONObject? = null, token: String? = null, sig: Boolean = false): Pair<Int, JSONObject> {
        val c = URL(TestBackend.server.baseUrl + path).openConnection() as HttpURLConnection
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            val bytes = body.toString().toByteArray()
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            // The signature covers the same bytes written to the body.
            if (sig) c.setRequestProperty("X-Gateway-Signature", hmacHex(bytes))
            c.outputStream.use { it.write(bytes) }
        }
        // HttpURLConnection throws from inputStream on error codes, so error bodies are read from
        // errorStream.
        val text = (if (c.responseCode < 300) c.inputStream else c.errorStream).bufferedReader().readText()
        // An empty body is parsed as "{}" so callers always get a JSONObject.
        return c.responseCode to JSONObject(text.ifBlank { "{}" })
    }

    private fun hmacHex(data: ByteArray): String = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec("terminal-secret-1".toByteArray(), "HmacSHA256"))
        doFinal(data).joinToString("") { "%02x".format(it) }
    }

    private fun newUser(name: String): User {
        val email = TestBackend.uniqueEmail(name.lowercase())
        val (_, r) = api("/api/p2p/auth/register", JSONObject().put("email", email).put("password", "secret123").put("name", name))
        return User(email, name, r.getString("session_token"), r.getJSONObject("wallet").getString("tag"))
    }

    private fun gatewayPays(amountSen: Long) {
        // The nanoTime event key makes every gateway event distinct.
        val (code, _) = api("/api/gateway/events", sig = true, body = JSONObject().put("event_key", "EV${System.nanoTime()}")
            .put("amount_sen", amountSen).put("direction", "in").put("paid_at_ms", System.currentTimeMillis()))
        assertEquals(200, code)
    }

    /** A settled top-up of [sen] through the server API. */
    private fun fund(u: User, sen: Long) {
        val (_, t) = api("/api/p2p/topup", JSONObject().put("amount_sen", sen).put("method", "test"), u.token)
        // The gateway pays the exact amount the server asked for, which is what settles the
        // top-up.
        gatewayPays(t.getLong("amount_sen"))
    }

    /** A payment of [sen] from [from] (its PIN set first) to [to] through the server API; its reference. */
    private fun transfer(from: User, to: User, sen: Long, note: String? = null): String {
        // The PIN is set before each transfer because the transfer request must carry it.
        api("/api/p2p/pin/set", JSONObject().put("pin", "135790"), from.token)
        val (code, t) = api("/api/p2p/transfer", JSONObject().put("recipient", to.tag).put("amount_sen", sen)
            .put("note", note).put("pin", "135790"), from.token)
        assertEquals(200, code)
        return t.getString("reference")
    }

    private fun balanceSen(u: User) = api("/api/p2p/wallet", token = u.token).second.getJSONObject("wallet").getLong("balance_sen")

    // ── app helpers ──────────────────────────────────────────────────────────
    private fun signIn(u: User) = launchApp().also {
        rule.onNodeWithText("Email").performTextInput(u.email)
        rule.onNodeWithText("Password").performTextInput("secret123")
        rule.onNodeWithText("Sign In to Vault").performClick()
        // Waits on the loaded wallet rather than on screen text.
        rule.waitUntil(15_000) { P2pApiClient.walletFlow.value?.email == u.email }
    }

    private fun scrollHomeTo(text: String) {
        // The first scrollable container is taken to be the home list.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        rule.waitForText(text)
    }

    private fun openPaySheet(recipient: String) {
        // More than one node reads "Pay", so the first is taken.
        rule.onAllNodesWithText("Pay").onFirst().performClick()
        rule.onNodeWithText("Enter Recipient Manually").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(recipient)
        rule.onNodeWithText("Continue").performClick()
    }

    private fun enterAmount(amount: String) {
        rule.onNodeWithText("Amount (RM)").performTextReplacement(amount)
        rule.onNodeWithText("Continue").performClick()
    }

    @Test fun homeShowsBalanceAndRecentActivity() {
        val u = newUser("Hana")
        val friend = newUser("Ivo")
        fund(u, 4250)
        fund(friend, 2000)
        transfer(friend, u, 1275)
        transfer(u, friend, 555)
        signIn(u)
        // 4250 + 1275 - 555 = 4970 sen, shown as RM 49.70.
        rule.waitForText("RM 49.70")
        rule.waitForText("@${u.tag}")
        // The activity rows lie below the visible part of home.
        scrollHomeTo("Top-up")
        // Each row shows its sign once.
        rule.waitForText("+RM 42.50")
        rule.waitForText("+RM 12.75")
        rule.waitForText("-RM 5.55")
    }

    @Test fun payByTagSetsPinOnFirstPaymentShowsReceiptAndMovesBothBalances() {
        val payer = newUser("Pia")
        val payee = newUser("Quinn")
        fund(payer, 2000)
        signIn(payer)
        openPaySheet("@${payee.tag}")
        rule.waitForText("Pay Quinn")
        enterAmount("5.25")
        rule.waitForText("Create Payment PIN")
        rule.onNodeWithText("New 6-digit PIN").performTextInput("123456")
        // A mismatched confirmation comes first to show the error, then it is corrected.
        rule.onNodeWithText("Confirm PIN").performTextInput("654321")
        rule.onNodeWithText("Save PIN").performClick()
        rule.waitForText("PINs do not match")
        rule.onNodeWithText("Confirm PIN").performTextReplacement("123456")
        rule.onNodeWithText("Save PIN").performClick()

        rule.waitForText("Transfer Successful")
        rule.waitForText("RM 5.25")
        rule.waitForText("Remaining Balance")
        // 2000 - 525 = 1475 sen remains.
        rule.waitForText("RM 14.75")
        assertEquals(1475L, P2pApiClient.walletFlow.value?.balanceSen)
        assertEquals(true, P2pApiClient.walletFlow.value?.hasPin)
        assertEquals(525L, balanceSen(payee))

        rule.onNodeWithText("Done").performClick()
        rule.onNodeWithText("Home").performClick()
        rule.waitForText("RM 14.75")
    }

    @Test fun unknownTagShowsTheServerError() {
        val u = newUser("Rui")
        signIn(u)
        openPaySheet("@no-such-wallet-tag")
        rule.waitForText("Recipient not found")
        // The error keeps the sheet on the recipient step; the amount step never opens.
        assertFalse(rule.hasNodeWithText("Amount (RM)"))
    }

    @Test fun paymentRulesInsufficientBalanceAndWrongPin() {
        val payer = newUser("Sam")
        val payee = newUser("Tia")
        fund(payer, 1000)
        api("/api/p2p/pin/set", JSONObject().put("pin", "111222"), payer.token)
        signIn(payer)
        openPaySheet(payee.email)
        rule.waitForText("Pay Tia")
        // 10.01 is one sen over the 1000-sen balance.
        enterAmount("10.01")
        rule.waitForText("Insufficient balance. Available RM 10.00")
        // A whole-ringgit amount without decimals is accepted.
        enterAmount("4")
        // A wallet with a PIN is asked for it, not for a new one.
        rule.waitForText("Enter PIN")
        rule.onNodeWithText("6-digit PIN").performTextInput("999999")
        rule.onNodeWithText("Confirm & Pay").performClick()
        rule.waitForText("Payment Failed")
        rule.waitForText("Incorrect PIN")
        // A refused PIN moves no money on either side.
        assertEquals(1000L, balanceSen(payer))
        assertEquals(0L, balanceSen(payee))
        rule.onNodeWithText("Try Again").performClick()
        rule.waitForText("Available: RM 10.00")
    }

    @Test fun topUpSettlesOnceTheGatewayReportsTheExactAmount() {
        val u = newUser("Uma")
        val scenario = signIn(u)
        rule.onAllNodesWithText("Top Up").onFirst().performClick()
        rule.onNodeWithText("Amount (RM)").performTextInput("37.50")
        rule.onNodeWithText("Proceed to Payment", substring = true).performClick()
        rule.waitForText("Transfer EXACT Amount")
        rule.waitForText("Copy Exact Amount (", substring = true)
        val shown = rule.visibleTexts().first { it.startsWith("Copy Exact Amount (") }
            .removePrefix("Copy Exact Amount (").removeSuffix(")")
        // Rounding guards against float error, e.g. 37.51 * 100 may come out as 3750.9999.
        val exactSen = Math.round(shown.toDouble() * 100)
        // The exact amount must be 1 to 99 sen above the 3750 requested.
        assert(exactSen in 3751L..3849L) { "exact amount $shown" }
        // The big figure is that same amount, its ringgit part drawn light on the dark sheet.
        val (ringgit, sen) = shown.split(".")
        // The sen digits of the big figure are a text node of their own.
        rule.waitForText(sen)
        val layout = mutableListOf<TextLayoutResult>()
        // The ringgit part is its own node, e.g. "RM 37.", so its drawn colour can be read.
        rule.onNodeWithText("RM $ringgit.").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        // A luminance above 0.5 means a light colour.
        assert(layout.single().layoutInput.style.color.luminance() > 0.5f)

        gatewayPays(exactSen)
        // Dropping to STARTED and back to RESUMED replays a resume. The test relies on that resume
        // for the screen to pick up the settled top-up.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForText("Top-up received")
        rule.waitForText("RM 37.50 added to your wallet")
        // The wallet is credited the requested 3750, not the exact amount paid.
        rule.waitUntil(5_000) { P2pApiClient.walletFlow.value?.balanceSen == 3750L }
        rule.onNodeWithText("Done").performClick()
        rule.waitForText("RM 37.50")
    }

    @Test fun activityFiltersInAndOutAndOpensAReceipt() {
        val u = newUser("Vic")
        val payee = newUser("Wen")
        fund(u, 3000)
        val ref = transfer(u, payee, 700, "lunch")
        signIn(u)
        rule.onNodeWithText("Activity").performClick()
        rule.waitForText("Wallet Activity")
        rule.waitForText("Wen")
        rule.waitForText("Top-up")
        rule.onNodeWithText("Received (+)").performClick()
        // The Received filter hides the outgoing payment to Wen.
        rule.waitUntil(5_000) { !rule.hasNodeWithText("Wen") }
        rule.waitForText("Top-up")
        rule.onNodeWithText("Sent (-)").performClick()
        // The Sent filter hides the incoming top-up.
        rule.waitUntil(5_000) { !rule.hasNodeWithText("Top-up") }
        rule.waitForText("-RM 7.00")
        rule.onNodeWithText("Wen").performClick()
        rule.waitForText("Transfer Successful")
        rule.waitForText(ref)
        rule.waitForText("lunch")
        // 3000 - 700 = 2300 sen, shown on the receipt as the remaining balance.
        rule.waitForText("RM 23.00")
        rule.onNodeWithText("Done").performClick()
        rule.waitForText("Wallet Activity")
    }
}
