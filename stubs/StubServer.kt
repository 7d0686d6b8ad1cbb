// The small working replacement for the app's backend (merchant API, wallet API and gateway), which cannot be
// had here. All state lives in memory; stubs/seed.json holds the owner and the merchant, wallet users register.
// Run from the project folder (README):  mvn -q test-compile exec:java -Dexec.mainClass=stubs.StubServerKt -Dexec.classpathScope=test -Dexec.arguments=8088
// Tests start it in-process: StubServer().start().baseUrl ... stop().
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** A request refused with an HTTP status; sent as {"error":{"message":...}}. */
class ApiError(val code: Int, message: String) : Exception(message)

class StubServer(private val port: Int = 0, private val seedFile: File? = File("stubs/seed.json")) {

    private class User(
        val id: Int, val email: String, var password: String, val role: String, val name: String,
        val legalName: String, val bankName: String, val bankAccount: String, val payoutQrType: String,
        val gatewaySecret: String, val minWithdrawalSen: Long,
    )

    private class Wallet(val id: String, val email: String, val name: String, val tag: String, val duitNowId: String) {
        var balance = 0L
        var pin: String? = null
        var profile = JSONObject()
        val history = mutableListOf<JSONObject>() // transfer items, oldest first
    }

    private class Session(val email: String, val csrf: String)
    private class Topup(val ref: String, val walletId: String, val base: Long, val amount: Long, var status: String = "pending")
    private class Payment(val id: Int, val merchant: String, val reference: String, val amount: Long, val createdAt: Long)

    private class Withdrawal(
        val id: Int, val reference: String, val merchant: String, val amount: Long,
        val bankName: String, val bankAccount: String, val method: String, val createdAt: Long,
    ) {
        var status = "pending"
        var decidedBy = ""
        var payoutReference = ""
        var reason = ""
    }

    private class Req(val ex: HttpExchange, val body: ByteArray) {
        val method: String = ex.requestMethod.uppercase()
        val path: String = ex.requestURI.path.trimEnd('/').ifEmpty { "/" }
        val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val json: JSONObject by lazy { if (body.isEmpty()) JSONObject() else JSONObject(String(body, Charsets.UTF_8)) }
        fun header(name: String): String? = ex.requestHeaders.getFirst(name)
        fun cookies(): List<String> = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
    }

    private class Reply(val code: Int, val body: String, val type: String = "application/json; charset=utf-8", val cookie: String? = null)

    private val lock = Any()
    private val random = SecureRandom()
    private val users = LinkedHashMap<String, User>()       // by email
    private val wallets = LinkedHashMap<String, Wallet>()   // by wallet id
    private val sessions = HashMap<String, Session>()       // by token
    private val topups = mutableListOf<Topup>()
    private val payments = mutableListOf<Payment>()
    private val withdrawals = mutableListOf<Withdrawal>()
    private val eventKeys = HashMap<String, MutableSet<String>>() // merchant email -> seen event keys
    private var seq = 0
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: port}"

    init {
        seedFile?.let { loadSeed(it) }
    }

    fun start(): StubServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newFixedThreadPool(8)
        http.executor = pool
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun loadSeed(file: File) {
        require(file.isFile) { "Seed file not found: ${file.absolutePath}" }
        val arr = JSONObject(file.readText()).optJSONArray("users") ?: JSONArray()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val email = o.getString("email").lowercase()
            users[email] = User(
                users.size + 1, email, o.getString("password"), o.optString("role", "user"), o.optString("name", email),
                o.optString("legal_name"), o.optString("bank_name"), o.optString("bank_account"),
                o.optString("payout_qr_type"), o.optString("gateway_secret"), o.optLong("min_withdrawal_sen", 1000),
            )
        }
    }

    // ── Plumbing ──────────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val req = Req(ex, ex.requestBody.readBytes())
            synchronized(lock) { route(req) }
        } catch (e: ApiError) {
            errorReply(e.code, e.message ?: "Error")
        } catch (e: JSONException) {
            errorReply(400, "Invalid JSON")
        } catch (e: Exception) {
            errorReply(500, e.message ?: "Server error")
        }
        try {
            val bytes = reply.body.toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", reply.type)
            reply.cookie?.let { ex.responseHeaders.add("Set-Cookie", "kpt_session=$it; Path=/; HttpOnly; SameSite=Lax") }
            ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }

    private fun ok(obj: JSONObject, cookie: String? = null) = Reply(200, obj.toString(), cookie = cookie)
    private fun errorReply(code: Int, message: String) =
        Reply(code, JSONObject().put("error", JSONObject().put("message", message)).toString())

    private fun myr(sen: Long): String = String.format(Locale.US, "%.2f", sen / 100.0)
    private fun newToken(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun nextSeq(): Int = ++seq
    private fun now(): Long = System.currentTimeMillis()

    private fun hmacHex(secret: String, data: ByteArray): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return mac.doFinal(data).joinToString("") { "%02x".format(it) }
    }

    private fun route(r: Req): Reply {
        val p = r.path
        val get = r.method == "GET"
        val post = r.method == "POST"
        return when {
            post && p == "/login" -> merchantLogin(r)
            get && p == "/api/merchant/settlement/summary" -> settlementSummary(r)
            get && p == "/api/merchant/withdrawals" -> merchantWithdrawals(r)
            post && p == "/api/merchant/withdrawals" -> requestMerchantWithdrawal(r)
            get && p == "/api/merchant/payments" -> merchantPayments(r)
            get && p == "/api/merchant/profile" -> merchantProfile(r)
            get && p == "/api/admin/withdrawals" -> adminWithdrawals(r)
            post && p.matches(Regex("/api/admin/withdrawals/[^/]+/decision")) -> adminDecision(r, p.split('/')[4])
            post && p == "/api/p2p/auth/login" -> walletLogin(r)
            post && p == "/api/p2p/auth/register" -> register(r)
            get && p == "/api/p2p/wallet" -> ok(JSONObject().put("wallet", walletJson(walletOf(r))))
            get && p == "/api/p2p/transfers" -> transfers(r)
            post && p == "/api/p2p/qr/resolve" -> resolveQr(r)
            post && p == "/api/p2p/transfer" -> transfer(r)
            post && p == "/api/p2p/pin/set" -> setPin(r)
            post && p == "/api/p2p/pin/verify" -> verifyPin(r)
            post && p == "/api/p2p/pin/reset" -> resetPin(r)
            post && p == "/api/p2p/topup" -> topup(r)
            get && p.startsWith("/api/p2p/reload/status/") -> reloadStatus(r, URLDecoder.decode(p.substringAfterLast('/'), "UTF-8"))
            get && p == "/api/p2p/withdraw/profile" -> withdrawProfile(r)
            post && p == "/api/p2p/withdraw" -> walletWithdraw(r)
            post && p == "/api/gateway/events" -> gatewayEvent(r)
            get && p == "/api/gateway/probe" -> probe(r)
            get && p.startsWith("/pay/") -> payPage(p.substringAfterLast('/'))
            else -> throw ApiError(404, "Not found")
        }
    }

    // ── Sessions ──────────────────────────────────────────────────────────────

    private fun userOf(r: Req): Pair<User, Session> {
        val auth = r.header("Authorization").orEmpty()
        val bearer = if (auth.startsWith("Bearer ", ignoreCase = true)) auth.substring(7).trim() else ""
        val cookie = r.cookies().firstOrNull { it.startsWith("kpt_session=") }?.substringAfter('=').orEmpty()
        val session = sessions[bearer] ?: sessions[cookie] ?: throw ApiError(401, "Please log in")
        val user = users[session.email] ?: throw ApiError(401, "Please log in")
        return user to session
    }

    private fun checkCsrf(r: Req, session: Session) {
        if (r.header("X-CSRF-Token") != session.csrf) throw ApiError(403, "Invalid CSRF token")
    }

    private fun merchantOf(r: Req, csrf: Boolean = false): User {
        val (user, session) = userOf(r)
        if (user.role != "merchant") throw ApiError(403, "Merchant account required")
        if (csrf) checkCsrf(r, session)
        return user
    }

    private fun ownerOf(r: Req, csrf: Boolean = false): User {
        val (user, session) = userOf(r)
        if (user.role != "owner") throw ApiError(403, "Owner access required")
        if (csrf) checkCsrf(r, session)
        return user
    }

    private fun authenticate(r: Req): Pair<User, Pair<String, Session>> {
        val user = users[r.json.optString("email").trim().lowercase()]
        if (user == null || user.password != r.json.optString("password")) throw ApiError(401, "Invalid email or password")
        val token = newToken()
        val session = Session(user.email, newToken())
        sessions[token] = session
        return user to (token to session)
    }

    private fun merchantLogin(r: Req): Reply {
        val (user, tokenAndSession) = authenticate(r)
        val redirect = when (user.role) { "owner" -> "/admin"; "merchant" -> "/merchant"; else -> "/wallet" }
        val body = JSONObject().put("email", user.email).put("role", user.role).put("redirect", redirect)
            .put("username", user.name).put("csrf_token", tokenAndSession.second.csrf)
        return ok(body, cookie = tokenAndSession.first)
    }

    private fun walletLogin(r: Req): Reply {
        val (user, tokenAndSession) = authenticate(r)
        return ok(sessionBody(user, tokenAndSession.first, tokenAndSession.second), cookie = tokenAndSession.first)
    }

    private fun sessionBody(user: User, token: String, session: Session) = JSONObject()
        .put("session_token", token).put("csrf_token", session.csrf)
        .put("user", JSONObject().put("email", user.email).put("role", user.role))
        .put("wallet", walletJson(walletFor(user)))

    private fun register(r: Req): Reply {
        val email = r.json.optString("email").trim().lowercase()
        val password = r.json.optString("password")
        if (email.isBlank() || '@' !in email || password.isEmpty()) throw ApiError(400, "Email and password are required")
        if (email in users) throw ApiError(409, "Email already registered")
        val name = r.json.optString("name").trim().ifBlank { email.substringBefore('@') }
        val user = User(users.size + 1, email, password, "user", name, "", "", "", "", "", 0)
        users[email] = user
        val token = newToken()
        val session = Session(email, newToken())
        sessions[token] = session
        return ok(sessionBody(user, token, session).put("pending_approval", false).put("message", "Welcome"), cookie = token)
    }

    // ── Wallets ───────────────────────────────────────────────────────────────

    /** Every signed-in user has one wallet, made on first use. */
    private fun walletFor(user: User): Wallet {
        wallets.values.firstOrNull { it.email == user.email }?.let { return it }
        val number = 1001 + wallets.size
        val base = user.email.substringBefore('@').lowercase()
        var tag = base
        var n = 2
        while (wallets.values.any { it.tag == tag }) tag = base + n++
        val wallet = Wallet("W$number", user.email, user.name, tag, "6011000$number")
        wallets[wallet.id] = wallet
        return wallet
    }

    private fun walletOf(r: Req): Wallet = walletFor(userOf(r).first)

    private fun walletJson(w: Wallet) = JSONObject()
        .put("id", w.id).put("name", w.name).put("email", w.email).put("tag", w.tag).put("duitnow_id", w.duitNowId)
        .put("balance_sen", w.balance).put("balance_myr", myr(w.balance)).put("has_pin", w.pin != null)

    private fun recipientJson(w: Wallet) = JSONObject()
        .put("id", w.id).put("name", w.name).put("tag", w.tag).put("duitnow_id", w.duitNowId)

    private fun findWallet(key: String): Wallet? {
        val k = key.trim().removePrefix("@").lowercase()
        if (k.isEmpty()) return null
        return wallets.values.firstOrNull {
            it.id.lowercase() == k || it.tag == k || it.email == k || it.duitNowId == k
        }
    }

    private fun addHistory(
        w: Wallet, reference: String, direction: String, name: String, tag: String,
        amount: Long, note: String, createdAt: Long, status: String,
    ) {
        w.history += JSONObject().put("id", "T${nextSeq()}").put("reference", reference).put("direction", direction)
            .put("counterparty_name", name).put("counterparty_tag", tag).put("amount_sen", amount)
            .put("amount_myr", myr(amount)).put("note", note).put("created_at", createdAt).put("status", status)
    }

    private fun transfers(r: Req): Reply {
        val w = walletOf(r)
        val limit = r.query["limit"]?.toIntOrNull() ?: 50
        return ok(JSONObject().put("transfers", JSONArray(w.history.asReversed().take(limit.coerceAtLeast(0)))))
    }

    private fun resolveQr(r: Req): Reply {
        val w = findWallet(r.json.optString("qr_content")) ?: throw ApiError(404, "Recipient not found")
        return ok(JSONObject().put("recipient", recipientJson(w)))
    }

    private fun checkPin(w: Wallet, pin: String) {
        val storedPin = w.pin ?: throw ApiError(409, "Please set a PIN first")
        if (storedPin != pin) throw ApiError(403, "Incorrect PIN")
    }

    private fun transfer(r: Req): Reply {
        val sender = walletOf(r)
        val amount = r.json.optLong("amount_sen", 0)
        if (amount <= 0) throw ApiError(400, "Invalid amount")
        val recipient = findWallet(r.json.optString("recipient")) ?: throw ApiError(404, "Recipient not found")
        if (recipient === sender) throw ApiError(400, "Cannot transfer to yourself")
        checkPin(sender, r.json.optString("pin"))
        if (amount > sender.balance) throw ApiError(400, "Insufficient balance")
        val note = r.json.optString("note")
        val reference = "TRF%08d".format(nextSeq())
        val at = now()
        sender.balance -= amount
        recipient.balance += amount
        addHistory(sender, reference, "out", recipient.name, recipient.tag, amount, note, at, "completed")
        addHistory(recipient, reference, "in", sender.name, sender.tag, amount, note, at, "completed")
        return ok(
            JSONObject().put("reference", reference).put("recipient", recipientJson(recipient))
                .put("amount_sen", amount).put("amount_myr", myr(amount)).put("note", note).put("created_at", at)
                .put("new_balance_sen", sender.balance).put("new_balance_myr", myr(sender.balance))
        )
    }

    private fun validPin(pin: String): String {
        if (!pin.matches(Regex("\\d{6}"))) throw ApiError(400, "PIN must be 6 digits")
        return pin
    }

    private fun setPin(r: Req): Reply {
        val w = walletOf(r)
        val pin = validPin(r.json.optString("pin"))
        if (w.pin != null && w.pin != r.json.optString("old_pin")) throw ApiError(403, "Incorrect current PIN")
        w.pin = pin
        return ok(JSONObject().put("ok", true))
    }

    private fun verifyPin(r: Req): Reply {
        val w = walletOf(r)
        return ok(JSONObject().put("valid", w.pin != null && w.pin == r.json.optString("pin")))
    }

    private fun resetPin(r: Req): Reply {
        val user = userOf(r).first
        val w = walletFor(user)
        val pin = validPin(r.json.optString("new_pin"))
        if (r.json.has("password") && r.json.optString("password") != user.password) throw ApiError(403, "Incorrect password")
        w.pin = pin
        return ok(JSONObject().put("ok", true))
    }

    // ── Top-ups ───────────────────────────────────────────────────────────────

    private fun topup(r: Req): Reply {
        val w = walletOf(r)
        val base = r.json.optLong("amount_sen", 0)
        if (base <= 0) throw ApiError(400, "Invalid amount")
        val pending = topups.filter { it.status == "pending" }.map { it.amount }.toSet()
        val offset = (1..99).firstOrNull { base + it !in pending }
            ?: throw ApiError(409, "Too many pending top-ups for this amount, try again later")
        val t = Topup("TOP%08d".format(nextSeq()), w.id, base, base + offset)
        topups += t
        return ok(
            JSONObject().put("payment_ref", t.ref).put("pay_url", "/pay/${t.ref}")
                .put("amount_myr", myr(t.amount)).put("base_amount_myr", myr(base))
                .put("amount_sen", t.amount).put("base_amount_sen", base).put("qr_image", "")
        )
    }

    private fun reloadStatus(r: Req, ref: String): Reply {
        val w = walletOf(r)
        val t = topups.firstOrNull { it.ref == ref && it.walletId == w.id } ?: throw ApiError(404, "Top-up not found")
        return ok(JSONObject().put("settled", t.status == "completed").put("status", t.status))
    }

    private fun payPage(ref: String): Reply {
        val t = topups.firstOrNull { it.ref == ref } ?: throw ApiError(404, "Top-up not found")
        return Reply(200, "Pay exactly RM ${myr(t.amount)} for ${t.ref} (${t.status})", "text/plain; charset=utf-8")
    }

    // ── Wallet withdrawals ────────────────────────────────────────────────────

    private fun withdrawProfile(r: Req): Reply {
        val w = walletOf(r)
        return ok(
            JSONObject().put("legal_name", w.profile.optString("account_holder_name", w.name))
                .put("bank_name", w.profile.optString("bank_name")).put("bank_account", w.profile.optString("destination_ref"))
                .put("contact_phone", "").put("payout_qr_type", w.profile.optString("destination_type"))
        )
    }

    private fun walletWithdraw(r: Req): Reply {
        val w = walletOf(r)
        val j = r.json
        val amount = j.optLong("amount_sen", 0)
        if (amount <= 0) throw ApiError(400, "Invalid amount")
        checkPin(w, j.optString("pin"))
        if (amount > w.balance) throw ApiError(400, "Insufficient balance")
        w.balance -= amount
        val id = nextSeq()
        val reference = "WDR%08d".format(id)
        val label = j.optString("destination_label").ifBlank { j.optString("destination_type") }
        addHistory(w, reference, "out", "Withdrawal", label, amount, j.optString("note"), now(), "pending_review")
        if (j.optBoolean("save_profile")) {
            w.profile = JSONObject().put("destination_type", j.optString("destination_type"))
                .put("destination_ref", j.optString("destination_ref")).put("bank_name", j.optString("bank_name"))
                .put("account_holder_name", j.optString("account_holder_name").ifBlank { w.name })
        }
        return ok(
            JSONObject().put("reference", reference).put("withdrawal_id", "$id").put("amount_sen", amount)
                .put("amount_myr", myr(amount)).put("status", "pending_review")
                .put("new_balance_sen", w.balance).put("new_balance_myr", myr(w.balance))
                .put("message", "Withdrawal submitted for review")
        )
    }

    // ── Merchant ──────────────────────────────────────────────────────────────

    /** gross, reserved, withdrawn, available (sen). */
    private fun settlement(m: User): LongArray {
        val gross = payments.filter { it.merchant == m.email }.sumOf { it.amount }
        val mine = withdrawals.filter { it.merchant == m.email }
        val reserved = mine.filter { it.status == "pending" }.sumOf { it.amount }
        val withdrawn = mine.filter { it.status == "approved" }.sumOf { it.amount }
        return longArrayOf(gross, reserved, withdrawn, gross - reserved - withdrawn)
    }

    private fun settlementSummary(r: Req): Reply {
        val (gross, reserved, withdrawn, available) = settlement(merchantOf(r))
        val balance = JSONObject().put("available_sen", available).put("gross_received_sen", gross)
            .put("withdrawn_sen", withdrawn).put("reserved_sen", reserved)
        return ok(
            JSONObject().put("balance", balance).put("available_myr", myr(available))
                .put("gross_received_myr", myr(gross)).put("withdrawn_myr", myr(withdrawn)).put("reserved_myr", myr(reserved))
        )
    }

    private fun masked(account: String) = if (account.length <= 4) account else "*".repeat(account.length - 4) + account.takeLast(4)

    private fun withdrawalJson(w: Withdrawal, admin: Boolean): JSONObject {
        val m = users[w.merchant]
        val o = JSONObject().put("id", w.id).put("reference", w.reference).put("amount_sen", w.amount)
            .put("amount_myr", myr(w.amount)).put("status", w.status).put("destination_type", w.method)
            .put("destination_label", w.bankName).put("destination_masked", masked(w.bankAccount))
            .put("merchant_name", m?.legalName.orEmpty()).put("merchant_email", w.merchant)
            .put("decided_by", w.decidedBy).put("payout_reference", w.payoutReference).put("reason", w.reason)
        return if (admin) {
            o.put("profile_bank_name", m?.bankName.orEmpty()).put("destination_raw", w.bankAccount)
                .put("created_at", Instant.ofEpochMilli(w.createdAt).toString())
        } else {
            o.put("bank_name", w.bankName).put("bank_account", w.bankAccount).put("requested_at", w.createdAt)
        }
    }

    private fun merchantWithdrawals(r: Req): Reply {
        val m = merchantOf(r)
        val list = withdrawals.filter { it.merchant == m.email }.asReversed().map { withdrawalJson(it, admin = false) }
        return ok(JSONObject().put("min_withdrawal_sen", m.minWithdrawalSen).put("withdrawals", JSONArray(list)))
    }

    private fun requestMerchantWithdrawal(r: Req): Reply {
        val m = merchantOf(r, csrf = true)
        val amount = r.json.optLong("amount_sen", 0)
        if (amount < m.minWithdrawalSen) throw ApiError(400, "Minimum withdrawal is RM ${myr(m.minWithdrawalSen)}")
        if (amount > settlement(m)[3]) throw ApiError(400, "Insufficient available balance")
        val id = nextSeq()
        val w = Withdrawal(
            id, "MWD%08d".format(id), m.email, amount,
            r.json.optString("bank_name").ifBlank { m.bankName }, r.json.optString("bank_account").ifBlank { m.bankAccount },
            r.json.optString("payout_method").ifBlank { "bank" }, now(),
        )
        withdrawals += w
        return ok(JSONObject().put("withdrawal", withdrawalJson(w, admin = false)))
    }

    private fun merchantPayments(r: Req): Reply {
        val m = merchantOf(r)
        val limit = r.query["limit"]?.toIntOrNull() ?: 20
        val list = payments.filter { it.merchant == m.email }.sortedByDescending { it.createdAt }.take(limit.coerceAtLeast(0)).map {
            JSONObject().put("id", it.id).put("reference", it.reference).put("amount_sen", it.amount)
                .put("amount_myr", myr(it.amount)).put("status", "completed").put("created_at", it.createdAt)
                .put("customer_phone", "")
        }
        return ok(JSONObject().put("payments", JSONArray(list)))
    }

    private fun merchantProfile(r: Req): Reply {
        val m = merchantOf(r)
        return ok(
            JSONObject().put(
                "profile", JSONObject().put("id", m.id).put("legal_name", m.legalName).put("bank_name", m.bankName)
                    .put("bank_account", m.bankAccount).put("payout_enabled", 1).put("payout_qr_type", m.payoutQrType)
                    .put("payout_qr_filename", "")
            )
        )
    }

    private fun adminWithdrawals(r: Req): Reply {
        ownerOf(r)
        return ok(JSONObject().put("withdrawals", JSONArray(withdrawals.asReversed().map { withdrawalJson(it, admin = true) })))
    }

    private fun adminDecision(r: Req, id: String): Reply {
        val owner = ownerOf(r, csrf = true)
        val w = withdrawals.firstOrNull { "${it.id}" == id || it.reference == id } ?: throw ApiError(404, "Withdrawal not found")
        if (w.status != "pending") throw ApiError(409, "Withdrawal already ${w.status}")
        when (r.json.optString("decision")) {
            "approve" -> {
                val payoutRef = r.json.optString("payout_reference").trim()
                if (payoutRef.isEmpty()) throw ApiError(400, "Payout reference is required")
                w.status = "approved"
                w.payoutReference = payoutRef
            }
            "reject" -> {
                w.status = "rejected"
                w.reason = r.json.optString("reason")
            }
            else -> throw ApiError(400, "Decision must be approve or reject")
        }
        w.decidedBy = owner.email
        return ok(JSONObject().put("ok", true).put("withdrawal", withdrawalJson(w, admin = true)))
    }

    // ── Gateway ───────────────────────────────────────────────────────────────

    /** The merchant whose gateway_secret signs [data] as [signature]. */
    private fun signer(signature: String?, data: ByteArray): User {
        val sig = signature?.trim()?.lowercase()?.toByteArray() ?: throw ApiError(401, "Invalid signature")
        return users.values.firstOrNull {
            it.gatewaySecret.isNotEmpty() && MessageDigest.isEqual(hmacHex(it.gatewaySecret, data).toByteArray(), sig)
        } ?: throw ApiError(401, "Invalid signature")
    }

    private fun gatewayEvent(r: Req): Reply {
        val m = signer(r.header("X-Gateway-Signature"), r.body)
        val key = r.json.optString("event_key").trim()
        val amount = r.json.optLong("amount_sen", 0)
        val direction = r.json.optString("direction")
        if (key.isEmpty()) throw ApiError(400, "event_key is required")
        if (amount <= 0) throw ApiError(400, "Invalid amount")
        if (direction != "in" && direction != "out") throw ApiError(400, "direction must be in or out")
        val seen = eventKeys.getOrPut(m.email) { mutableSetOf() }
        if (!seen.add(key)) {
            val existing = payments.firstOrNull { it.merchant == m.email && it.reference == key }
            return ok(JSONObject().put("status", "duplicate").put("payment_id", existing?.id ?: JSONObject.NULL)
                .put("settled_topup", JSONObject.NULL))
        }
        if (direction == "out") {
            return ok(JSONObject().put("status", "recorded").put("payment_id", JSONObject.NULL).put("settled_topup", JSONObject.NULL))
        }
        val paidAt = r.json.optLong("paid_at_ms", 0).takeIf { it > 0 } ?: now()
        val payment = Payment(nextSeq(), m.email, key, amount, paidAt)
        payments += payment
        val topup = topups.firstOrNull { it.status == "pending" && it.amount == amount }
        if (topup != null) {
            topup.status = "completed"
            wallets[topup.walletId]?.let {
                it.balance += topup.base
                addHistory(it, topup.ref, "in", "Top-up", "", topup.base, "", now(), "completed")
            }
        }
        return ok(JSONObject().put("status", "recorded").put("payment_id", payment.id)
            .put("settled_topup", topup?.ref ?: JSONObject.NULL))
    }

    private fun probe(r: Req): Reply {
        val m = signer(r.header("X-Gateway-Signature"), "probe".toByteArray())
        val count = eventKeys[m.email]?.size ?: 0
        return Reply(200, "OK ${m.legalName.ifBlank { m.name }}, $count events", "text/plain; charset=utf-8")
    }
}

/** Starts the server on 127.0.0.1 (port from args[0], default 8088) and keeps running. */
fun main(args: Array<String>) {
    val server = StubServer(port = args.getOrNull(0)?.toIntOrNull() ?: 8088).start()
    println(server.baseUrl)
    Thread.currentThread().join() // serve until the process is stopped
}
