package space.zenlelin.terminal

import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import space.zenlelin.terminal.data.TerminalRepository
import space.zenlelin.terminal.notify.TerminalNotificationListener
import space.zenlelin.terminal.notify.merchantPaymentRefs
import space.zenlelin.terminal.notify.postTng
import space.zenlelin.terminal.notify.terminalSetup

@RunWith(RobolectricTestRunner::class)
class TerminalScreensTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Same wait as rule.waitUntil, but the failure names the condition and lists every visible
     * text.
     */
    private fun waitUntil(what: String, check: () -> Boolean) =
        try { rule.waitUntil(15_000, check) } catch (e: Throwable) { throw AssertionError("$what; visible: ${rule.visibleTexts()}", e) }

    @Test fun failedDeliveryIsLoggedAndResentFromTheLogDetail() {
        // The wrong secret makes the first delivery fail, so the log starts as failed with the
        // server's 401.
        terminalSetup(secret = "not-the-secret")
        val log = postTng("Touch 'n Go eWallet", "You've received RM 7.77 from Bala.")!!
        // One list compares the three mixed-type fields in a single assertion with one message.
        assertEquals(listOf<Any?>("failed", 401, "Invalid signature"), listOf(log.deliveryStatus, log.httpCode, log.error))

        // The right secret is set only now, so the resend from the detail screen is what delivers.
        TerminalConfig.setGatewaySecret(appContext, "terminal-secret-1")
        launchApp(merchantMode = true)
        rule.waitForText("Bala")
        rule.onNodeWithText("Bala").performClick()
        rule.waitForText("Log detail")
        rule.waitForText("failed")
        rule.waitForText("Invalid signature")
        rule.onNodeWithText("Resend to gateway").performScrollTo().performClick()
        rule.waitForText("Delivered")
        assertEquals("delivered", TerminalRepository.getLog(appContext, log.id)!!.deliveryStatus)
        // The event reaches the merchant's payments only through the resend.
        assertTrue(log.eventKey in merchantPaymentRefs())
    }

    @Test fun dashboardListsLogsWithSearchFilterAndDetail() {
        terminalSetup()
        // One incoming payment with a reference and one outgoing payment, so search and filter
        // each have something to drop.
        postTng("Touch 'n Go eWallet", "You've received RM 3.10 from Ali. Reference: ABC123456")!!
        postTng("Touch 'n Go eWallet", "You paid RM 8.00 to Kedai ABC")!!
        launchApp(merchantMode = true)
        rule.waitForText("Ali")
        rule.waitForText("Kedai ABC")

        // The first editable node is the search field.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Kedai")
        waitUntil("search keeps only Kedai ABC") { !rule.hasNodeWithText("Ali") && rule.hasNodeWithText("Kedai ABC") }
        // Clears the search first, so the Incoming filter alone decides what is listed.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("")
        rule.onNodeWithText("Incoming").performClick()
        waitUntil("the Incoming filter keeps only Ali") { rule.hasNodeWithText("Ali") && !rule.hasNodeWithText("Kedai ABC") }

        rule.onNodeWithText("Ali").performClick()
        rule.waitForText("Log detail")
        rule.waitForText("ABC123456", substring = true)
        rule.waitForText("delivered")
        rule.waitForText("Resend to gateway")
    }

    @Test fun gatewaySettingsAreSavedAndProbed() {
        terminalSetup(secret = "wrong-secret")
        launchApp("gateway", merchantMode = true)
        rule.waitForText("Probe gateway")
        rule.onNodeWithText("Probe gateway").performClick()
        rule.waitForText("Probe failed: Invalid signature")

        rule.onNodeWithText("Gateway secret").performTextReplacement("terminal-secret-1")
        rule.onNodeWithText("Probe gateway").performClick()
        rule.waitForText("OK Kedai Demo", substring = true)
        // Probing saves the secret typed in the field.
        assertEquals("terminal-secret-1", TerminalConfig.getGatewaySecret(appContext))

        // Nothing listens on port 1 of localhost, so the connection is refused; the URL is still
        // saved.
        rule.onNodeWithText("Server URL").performTextReplacement("http://127.0.0.1:1")
        rule.onNodeWithText("Probe gateway").performClick()
        rule.waitForText("Probe failed: Failed to connect", substring = true)
        assertEquals("http://127.0.0.1:1", TerminalConfig.getServerUrl(appContext))
    }

    @Test fun purgeLogsInTools() {
        terminalSetup()
        postTng("Touch 'n Go eWallet", "You've received RM 1.50 from Dan.")!!
        launchApp("tools", merchantMode = true)
        rule.waitForText("1 notification logs stored on this device")
        rule.onNodeWithText("Purge all logs").performScrollTo().performClick()
        rule.waitForText("Purge all logs?")
        rule.onNodeWithText("Purge").performClick()
        rule.waitForText("0 notification logs stored on this device")
        // Reloads from storage, so the check covers what is stored, not only what the screen
        // showed.
        TerminalRepository.refresh(appContext)
        assertTrue(TerminalRepository.logs.value.isEmpty())
    }

    @Test fun simulatedNotificationGoesThroughTheListenerPath() {
        terminalSetup()
        launchApp("simulator", merchantMode = true)
        rule.onNodeWithText("Text").performTextReplacement("You've received RM 4.56 from Chong.")
        rule.onNodeWithText("Simulate notification").performClick()
        rule.waitForText("Logged RM 4.56 (in) · delivered")
        val log = TerminalRepository.logs.value.single()
        assertEquals("Chong", log.payer)
        assertTrue(log.eventKey in merchantPaymentRefs())

        // Any other package is ignored, so no second log may be written.
        rule.onNodeWithText("App package").performTextReplacement("com.example.bank")
        rule.onNodeWithText("Simulate notification").performClick()
        rule.waitForText("Ignored: not a Touch 'n Go payment")
        assertFalse(TerminalRepository.logs.value.size > 1)
    }

    @Test fun walletHomeMerchantButtonShowsTheDashboardFedByLoggedPayments() {
        terminalSetup()
        postTng("Touch 'n Go eWallet", "You've received RM 6.15 from Amir.")!!
        postTng("Touch 'n Go eWallet", "You've received RM 12.07 from Mei.")!!
        postTng("Touch 'n Go eWallet", "You've received RM 6.40 from Siti.")!!
        kotlinx.coroutines.runBlocking {
            space.zenlelin.terminal.p2p.P2pApiClient.register(appContext, TestBackend.uniqueEmail("dash"), "pw123456", "Dash User")
        }
        launchApp()
        val openVault = {
            rule.waitForText("Merchant")
            rule.onNodeWithText("Merchant").performClick()
            rule.waitForText("Merchant Vault")
        }
        openVault()
        rule.waitForText("Siti")
        // Only the three posted payers are listed; Payer Alpha is not among them.
        assertFalse(rule.hasNodeWithText("Payer Alpha"))
        // The heatmap pools the payments by base price.
        rule.waitForText("RM 6.00")
        // 6.15 and 6.40 both pool under RM 6.00, giving 2; 12.07 alone pools under RM 12.00,
        // giving 1.
        rule.waitForText("2 / 99 used")
        rule.waitForText("RM 12.00")
        rule.waitForText("1 / 99 used")
        // The feed rows' ringgit part and the total collected are drawn light on the vault's dark background.
        for (figure in listOf("RM 12.", "24.62")) {
            // The total is 6.15 + 12.07 + 6.40 = 24.62; "RM 12." is the ringgit part of Mei's row.
            val layout = mutableListOf<TextLayoutResult>()
            // The unmerged tree reaches the Text node itself, whose layout carries the drawn
            // style.
            rule.onNodeWithText(figure, useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
            // Luminance above 0.5 means a light colour.
            assertTrue(figure, layout.single().layoutInput.style.color.luminance() > 0.5f)
        }

        rule.onNodeWithText("Siti").performClick()
        rule.waitForText("Transfer Successful")
        rule.waitForText("RM 6.40")
        rule.onNodeWithText("Done").performClick()
        rule.waitForText("Merchant Vault")

        rule.onNodeWithText("Receive QR").performClick()
        rule.waitForText("My Payment QR")
        openVault()
        rule.onNodeWithText("Instant Settle").performClick()
        rule.waitForText("Enter Recipient Manually")

        // The listener is bound and the last delivery is 25 s old: the badge reads ONLINE, then
        // DEGRADED once 30 s have passed.
        Robolectric.buildService(TerminalNotificationListener::class.java).create().get().onListenerConnected()
        // Only this one log stays, so its delivery time alone decides the badge.
        val last = TerminalRepository.logs.value.first()
        TerminalRepository.clearAll(appContext)
        TerminalRepository.insert(appContext, last.copy(deliveredAt = System.currentTimeMillis() - 25_000))
        // Leaving and reopening the vault makes it read the replaced log.
        rule.onNodeWithText("Home").performClick()
        openVault()
        rule.waitForText("ONLINE")
        // About 5 s after ONLINE the delivery passes 30 s; this fits in the 15 s wait.
        rule.waitForText("DEGRADED")
    }
}
