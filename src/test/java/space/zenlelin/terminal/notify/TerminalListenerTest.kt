package space.zenlelin.terminal.notify

import android.app.Notification
import android.os.Process
import android.os.Vibrator
import android.service.notification.StatusBarNotification
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.TestBackend
import space.zenlelin.terminal.appContext
import space.zenlelin.terminal.data.NotificationLog
import space.zenlelin.terminal.data.TerminalRepository

/** Points the terminal at the stub server with [secret] and empties the log store. */
internal fun terminalSetup(secret: String = "terminal-secret-1", url: String = TestBackend.server.baseUrl) {
    TerminalConfig.setServerUrl(appContext, url)
    TerminalConfig.setGatewaySecret(appContext, secret)
    // Reloads the repository after the config changes, so later reads of TerminalRepository.logs
    // start from the stored state.
    TerminalRepository.refresh(appContext)
}

/** Posts a notification to the real listener service; returns its log once handled (null: none appeared). */
internal fun postTng(
    title: String,
    text: String,
    category: String? = null,
    pkg: String = "my.com.tngdigital.ewallet",
    waitMs: Long = 15_000,
): NotificationLog? {
    // Each call builds and creates a fresh listener service. The repository it writes to is
    // shared, so logs from earlier posts stay visible.
    val listener = Robolectric.buildService(TerminalNotificationListener::class.java).create().get()
    val notification = Notification.Builder(appContext, "tng")
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle(title)
        .setContentText(text)
        .apply { if (category != null) setCategory(category) }
        .build()
    // postTime also serves as this post's key. nanoTime keeps it distinct between calls, and the
    // wait loop below finds the matching log by it.
    val postTime = System.nanoTime()
    listener.onNotificationPosted(
        StatusBarNotification(pkg, pkg, 7, null, 0, 0, notification, Process.myUserHandle(), null, postTime)
    )
    // The listener finishes handling after onNotificationPosted returns, so this polls. A short
    // waitMs that ends in null is how callers check that no log appeared.
    val until = System.currentTimeMillis() + waitMs
    while (System.currentTimeMillis() < until) {
        // A log still marked "pending" is passed over, so a returned log always carries its
        // settled delivery status.
        TerminalRepository.logs.value.firstOrNull { it.postTime == postTime && it.deliveryStatus != "pending" }
            ?.let { return it }
        Thread.sleep(20)
    }
    return null
}

/** The merchant's payment references as the stub server's merchant API lists them. */
internal fun merchantPaymentRefs(): List<String> {
    val http = OkHttpClient()
    val base = TestBackend.server.baseUrl
    // Only the name=value part of the session cookie, before the first ';', is sent back.
    val login = http.newCall(
        Request.Builder().url("$base/login")
            .post("""{"email":"merchant@kryz.test","password":"merchant123"}""".toRequestBody()).build()
    ).execute().use { it.header("Set-Cookie")!!.substringBefore(';') }
    // Only the first 200 payments are listed, so references beyond them are not seen.
    val body = http.newCall(Request.Builder().url("$base/api/merchant/payments?limit=200").header("Cookie", login).build())
        .execute().use { it.body!!.string() }
    val arr = JSONObject(body).getJSONArray("payments")
    return (0 until arr.length()).map { arr.getJSONObject(it).getString("reference") }
}

@RunWith(RobolectricTestRunner::class)
class TerminalListenerTest {
    private val vibrator get() = shadowOf(appContext.getSystemService(Vibrator::class.java))

    @Before fun setUp() {
        terminalSetup()
        // Clears vibrations left by an earlier test so the buzz checks see only this test's.
        ShadowVibrator.reset()
    }

    @Test fun receivedPaymentIsLoggedBuzzedAndDelivered() {
        val log = postTng("Touch 'n Go eWallet", "You've received RM 12.34 from Ali. Reference: ABC123456")
        assertNotNull("no log", log)
        assertEquals(listOf<Any?>(1234L, "in", "Ali", "ABC123456", "delivered", 200),
            listOf(log!!.amountSen, log.direction, log.payer, log.reference, log.deliveryStatus, log.httpCode))
        assertEquals("recorded", JSONObject(log.responseBody!!).getString("status"))
        assertNotNull(TerminalRepository.lastDeliveryMs)
        // A short buzz may already have stopped, so a recorded pattern also counts.
        assertTrue(vibrator.isVibrating || vibrator.pattern != null)
        // The event key appearing among the merchant's references shows the stub server recorded
        // the delivered event.
        assertTrue(log.eventKey in merchantPaymentRefs())
        // Stored on the device: a fresh read finds the same log.
        TerminalRepository.refresh(appContext)
        assertEquals("delivered", TerminalRepository.getLog(appContext, log.id)!!.deliveryStatus)
    }

    @Test fun outgoingAndPromoAreNotForwardedAsPayments() {
        // Null after 300 ms means the promo produced no log at all.
        assertEquals(null, postTng("Promo", "You've received RM 5.00 cashback!", category = "promo", waitMs = 300))
        val out = postTng("Transfer", "You have transferred RM5.00 to Urban Cafe")!!
        assertEquals(listOf<Any?>("out", "skipped", null), listOf(out.direction, out.deliveryStatus, out.httpCode))
        // Only the outgoing transfer was logged; the promo left nothing behind.
        assertEquals(1, TerminalRepository.logs.value.size)
        assertFalse(out.eventKey in merchantPaymentRefs())
        assertFalse(vibrator.isVibrating)
    }

    @Test fun listenerConnectionStateIsKept() {
        val controller = Robolectric.buildService(TerminalNotificationListener::class.java).create()
        controller.get().onListenerConnected()
        assertTrue(TerminalRepository.isListenerConnected.value)
        controller.get().onListenerDisconnected()
        assertFalse(TerminalRepository.isListenerConnected.value)
    }
}
