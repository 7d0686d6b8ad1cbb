package space.zenlelin.terminal.merchant

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import javax.crypto.Mac
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.TestBackend
import space.zenlelin.terminal.appContext
import space.zenlelin.terminal.hasNodeWithText
import space.zenlelin.terminal.launchApp
import space.zenlelin.terminal.p2p.P2pApiClient
import space.zenlelin.terminal.waitForText

// A Compose dialog holding a text field never idles under Robolectric on screens wider than 320dp
// (robolectric/robolectric#8460), so this class runs on a narrower screen.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp")
class MerchantPortalTest {
    // Effects resume on the test's main thread, as on a device, so the portal's toasts can show.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * A getter, so the stub server starts only when first used.
     */
    private val base get() = TestBackend.server.baseUrl
    private val http = OkHttpClient()
    private val json = "application/json".toMediaType()

    @Before fun signedOut() {
        MerchantSessionManager.clearSession(appContext)
        P2pApiClient.clearWallet()
    }

    // ── direct calls to the stub server (setup and state checks only) ──

    private fun call(path: String, body: JSONObject? = null, token: String? = null, csrf: String? = null): Pair<Int, JSONObject> {
        val b = Request.Builder().url(base + path)
        // The session travels as the kpt_session cookie, as it does for the web pages.
        token?.let { b.header("Cookie", "kpt_session=$it") }
        csrf?.let { b.header("X-CSRF-Token", it) }
        // With a body the request is a POST, without one a GET.
        if (body != null) b.post(body.toString().toRequestBody(json))
        http.newCall(b.build()).execute().use { r ->
            val text = r.body?.string().orEmpty()
            // A body that is not a JSON object yields an empty one, so callers can still check the
            // status code.
            return r.code to (if (text.startsWith("{")) JSONObject(text) else JSONObject())
        }
    }

    /** A gateway "in" event signed with the terminal secret: a payment of the seeded merchant. */
    private fun postPayment(amountSen: Long): String {
        // nanoTime makes each key new, so every call books a separate payment.
        val key = "EVT" + System.nanoTime()
        val body = JSONObject().put("event_key", key).put("amount_sen", amountSen).put("direction", "in")
            .put("paid_at_ms", System.currentTimeMillis()).toString()
        // The signature is HMAC-SHA256 of the exact body string; the same string must be sent, or
        // the server's check fails.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("terminal-secret-1".toByteArray(), "HmacSHA256")) }
        // Lowercase hex, two digits per byte, so 32 bytes give 64 characters.
        val sig = mac.doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }
        val req = Request.Builder().url("$base/api/gateway/events").header("X-Gateway-Signature", sig)
            .post(body.toRequestBody(json)).build()
        // Anything but 200 means the event was not booked, and the test stops here.
        http.newCall(req).execute().use { assertEquals(200, it.code) }
        return key
    }

    /** Session token and CSRF token of a direct sign-in. */
    private fun apiLogin(email: String, password: String): Pair<String, String> {
        val req = Request.Builder().url("$base/login")
            .post(JSONObject().put("email", email).put("password", password).toString().toRequestBody(json)).build()
        // The token is taken from the Set-Cookie header: "kpt_session=abc; Path=/" gives "abc".
        http.newCall(req).execute().use { r ->
            val token = r.headers("Set-Cookie").first { it.startsWith("kpt_session=") }.substringAfter('=').substringBefore(';')
            return token to JSONObject(r.body!!.string()).getString("csrf_token")
        }
    }

    private fun merchantWithdrawal(amountSen: Long): JSONObject {
        val (token, csrf) = apiLogin(MERCHANT, "merchant123")
        val body = JSONObject().put("amount_sen", amountSen).put("bank_name", "Maybank").put("bank_account", "1140001234")
            .put("payout_method", "bank_transfer")
        // Changing requests carry the CSRF token from the same sign-in as the session.
        return call("/api/merchant/withdrawals", body, token, csrf).second.getJSONObject("withdrawal")
    }

    private fun adminItem(reference: String): JSONObject {
        val list = call("/api/admin/withdrawals", token = apiLogin(OWNER, "owner123").first).second.getJSONArray("withdrawals")
        // Throws NoSuchElementException when no withdrawal carries this reference.
        return (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("reference") == reference }
    }

    private fun pendingCount(): Int {
        val list = call("/api/admin/withdrawals", token = apiLogin(OWNER, "owner123").first).second.getJSONArray("withdrawals")
        // Counted from the server, since the shared stub keeps requests from earlier tests.
        return (0 until list.length()).count { list.getJSONObject(it).getString("status") == "pending" }
    }

    // ── through the app ──

    private fun signIn(email: String, password: String) {
        launchApp(openTab = "merchant", merchantMode = true)
        rule.waitForText("Sign In to Portal")
        rule.onNodeWithText("Account Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Sign In to Portal").performClick()
    }

    // Real text widths, as on a device, so the header's e-mail takes its true room.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun walletUserSwitchesAccountThenMerchantSignInShowsServerMessageOnWrongPassword() {
        TerminalConfig.setServerUrl(appContext, base)
        runBlocking { P2pApiClient.register(appContext, TestBackend.uniqueEmail("walletuser"), "pw123456", "Wallet User").getOrThrow() }
        launchApp(openTab = "merchant", merchantMode = true)
        // A wallet account is not a merchant, so the balance call is refused with 403.
        rule.waitForText("Failed to load balance (HTTP 403)")
        // The header's last button switches account; it keeps its size beside the e-mail.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("KRYZ MERCHANT HUB")))[1]
            .assertWidthIsEqualTo(36.dp).performClick()
        rule.waitForText("Sign In to Portal")
        rule.onNodeWithText("Account Email").performTextInput(MERCHANT)
        rule.onNodeWithText("Password").performTextInput("wrong-password")
        rule.onNodeWithText("Sign In to Portal").performClick()
        rule.waitForText("Invalid email or password")
        // A wrong password must leave the state LoggedOut, not half signed in.
        assertTrue(MerchantSessionManager.authState.value is MerchantSessionManager.AuthState.LoggedOut)

        rule.onNodeWithText("Password").performTextReplacement("merchant123")
        rule.onNodeWithText("Sign In to Portal").performClick()
        rule.waitForText("AVAILABLE FOR PAYOUT")
        val state = MerchantSessionManager.authState.value as MerchantSessionManager.AuthState.LoggedIn
        assertEquals("merchant", state.role)
        assertTrue(state.csrfToken.isNotBlank())
        // The role badge shows the signed-in role.
        assertTrue(rule.hasNodeWithText("MERCHANT"))
    }

    @Test fun merchantSeesBalanceWithdrawalsAndPayments() {
        // 4321 sen is RM 43.21, the amount checked on the Payments tab.
        val payment = postPayment(4321)
        val withdrawal = merchantWithdrawal(1000).getString("reference")
        // Read from the server after the withdrawal, so the expected figures follow the server's
        // own totals and formatting.
        val summary = call("/api/merchant/settlement/summary", token = apiLogin(MERCHANT, "merchant123").first).second
        signIn(MERCHANT, "merchant123")
        rule.waitForText("RM " + summary.getString("available_myr"))
        rule.waitForText("RM ${summary.getString("reserved_myr")} pending / reserved funds")
        assertTrue(rule.hasNodeWithText("RM " + summary.getString("gross_received_myr")))
        rule.waitForText(withdrawal)

        // The tab label carries a count, hence the substring match.
        rule.onNodeWithText("Payments (", substring = true).performClick()
        rule.waitForText(payment)
        assertTrue(rule.hasNodeWithText("+RM 43.21"))
    }

    @Test fun merchantRequestsWithdrawalThroughTheDialog() {
        postPayment(5000)
        signIn(MERCHANT, "merchant123")
        rule.waitForText("Request Withdrawal")
        rule.onNodeWithText("Request Withdrawal").performClick()
        rule.waitForText("Submit Request")
        // "12.34" must reach the server as 1234 sen.
        rule.onNodeWithText("Amount (RM)").performTextInput("12.34")
        rule.onNodeWithText("Submit Request").performClick()

        // The new reference is shown only in the toast "Withdrawal <reference> requested!".
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Withdrawal ") == true }
        val reference = ShadowToast.getTextOfLatestToast().removePrefix("Withdrawal ").removeSuffix(" requested!")
        rule.waitForText(reference)
        val item = adminItem(reference)
        assertEquals(1234, item.getInt("amount_sen"))
        assertEquals("pending", item.getString("status"))
        assertEquals("bank_transfer", item.getString("destination_type"))
        assertTrue(item.getString("destination_raw").isNotBlank())
    }

    @Test fun withdrawalBelowMinimumOrOverBalanceIsRefused() {
        postPayment(3000)
        signIn(MERCHANT, "merchant123")
        rule.waitForText("Request Withdrawal")
        rule.onNodeWithText("Request Withdrawal").performClick()
        rule.waitForText("Submit Request")
        // The minimum comes from the server's min_withdrawal_sen (1000 sen for the seeded merchant).
        rule.onNodeWithText("Amount (RM)").performTextInput("9.99")
        rule.onNodeWithText("Submit Request").performClick()
        rule.waitForText("Minimum withdrawal is RM 10.0")
        // Far above any balance, so the dialog refuses it before sending.
        rule.onNodeWithText("Amount (RM)").performTextReplacement("999999")
        rule.onNodeWithText("Submit Request").performClick()
        rule.waitForText("Insufficient available balance")

        // The balance shrinks on the server after the dialog read it: the server refuses with its message.
        rule.onNodeWithText("MAX").performClick()
        merchantWithdrawal(1000)
        rule.onNodeWithText("Submit Request").performClick()
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Error: Insufficient available balance" }
        // After a server refusal the dialog stays open.
        assertTrue(rule.hasNodeWithText("Submit Request"))
    }

    @Test fun merchantSignsOut() {
        signIn(MERCHANT, "merchant123")
        rule.waitForText("AVAILABLE FOR PAYOUT")
        rule.onNodeWithContentDescription("Sign Out").performClick()
        rule.waitForText("Sign In to Portal")
        assertTrue(MerchantSessionManager.authState.value is MerchantSessionManager.AuthState.LoggedOut)
        // Signing out also removes the stored session token.
        assertEquals(null, MerchantSessionManager.getSessionToken(appContext))
        assertEquals("Signed out.", ShadowToast.getTextOfLatestToast())
    }

    @Test fun ownerApprovesOneWithdrawalAndRejectsAnother() {
        postPayment(6000)
        // Together 1500 + 1600 = 3100 sen, within the 6000 sen just paid in.
        val first = merchantWithdrawal(1500).getString("reference")
        val second = merchantWithdrawal(1600).getString("reference")
        signIn(OWNER, "owner123")
        rule.waitForText("OPERATOR CONSOLE")
        rule.waitForText(first)
        assertTrue(rule.hasNodeWithText("OWNER"))
        // The expected count comes from the server, since the queue can hold requests from other
        // tests.
        rule.waitForText("${pendingCount()} pending withdrawals")

        // Newest first: the second request heads the queue.
        rule.onAllNodesWithText("Review")[1].performClick()
        rule.waitForText("Review Withdrawal $first")
        rule.onNodeWithText("Payout Reference / Receipt ID").performTextReplacement("BANK-REF-77")
        rule.onNodeWithText("Confirm Payout").performClick()
        // The app's call runs asynchronously, so the server state is polled.
        rule.waitUntil(10_000) { adminItem(first).getString("status") == "approved" }
        assertEquals("BANK-REF-77", adminItem(first).getString("payout_reference"))
        assertEquals(OWNER, adminItem(first).getString("decided_by"))

        // The review dialog must close before the list is clicked again.
        rule.waitUntil(10_000) { !rule.hasNodeWithText("Review Withdrawal", substring = true) }
        // Newest first: with the first request approved, index 0 is the second request.
        rule.onAllNodesWithText("Review")[0].performClick()
        rule.waitForText("Review Withdrawal $second")
        rule.onNodeWithText("Reject").performClick()
        rule.onNodeWithText("Rejection Reason").performTextInput("Account name mismatch")
        rule.onNodeWithText("Confirm Reject").performClick()
        rule.waitUntil(10_000) { adminItem(second).getString("status") == "rejected" }
        assertEquals("Account name mismatch", adminItem(second).getString("reason"))
        rule.waitForText("${pendingCount()} pending withdrawals")

        rule.onNodeWithText("Open web dashboard").performClick()
        // The link leaves the app as a VIEW intent on the server's dashboard page.
        assertEquals("$base/dashboard", nextViewUrl())
    }

    @Test fun webPortalLinkOpensTheServerPage() {
        signIn(MERCHANT, "merchant123")
        rule.waitForText("Open Web Portal")
        rule.onNodeWithText("Open Web Portal").performClick()
        assertEquals("$base/merchant", nextViewUrl())
    }

    private fun nextViewUrl(): String? {
        // Robolectric records started activities; this takes the next one.
        val intent = shadowOf(appContext as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString
    }

    private companion object {
        /**
         * Accounts seeded in the stub server, with the passwords used above.
         */
        const val MERCHANT = "merchant@kryz.test"
        const val OWNER = "owner@kryz.test"
    }
}
