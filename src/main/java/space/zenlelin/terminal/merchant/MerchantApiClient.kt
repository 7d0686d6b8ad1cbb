/*
 * Talks to a merchant settlement HTTP server: each suspend function builds one OkHttp request
 * against a caller-supplied base URL, runs it on the IO dispatcher, parses the JSON reply with
 * org.json and hands back a Result rather than throwing. login has to come first, because its
 * sessionToken is what every later call sends as the kpt_session cookie, and its csrfToken is what
 * the two POST calls, requestWithdrawal and decideAdminWithdrawal, send as X-CSRF-Token. All
 * functions share one lazily built OkHttpClient and keep no other state between calls. Missing
 * response fields are mostly filled with defaults, while a non-2xx status, or a body that cannot
 * be parsed where one is read, becomes a failed Result.
 */
package space.zenlelin.terminal.merchant

import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Singleton, so every caller shares the same client and its connection pool; functions take the
 * base URL and tokens as arguments instead of storing them.
 */
object MerchantApiClient {
    /**
     * Media type given to every JSON request body built here, matching the explicit Content-Type
     * header set on the same requests.
     */
    private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

    /**
     * Built on first use and reused by every call; callTimeout caps the whole exchange at 30
     * seconds even when the connect and read limits are not reached individually.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Posts the credentials and pulls the session token out of the Set-Cookie headers, since the
     * JSON body carries only profile fields and the CSRF token; a 2xx reply without a non-blank
     * kpt_session cookie still counts as a failure.
     */
    suspend fun login(baseUrl: String, email: String, password: String): Result<LoginResult> = withContext(Dispatchers.IO) {
        // Wraps the blocking work so that thrown exceptions, including the ones raised by error(),
        // surface as Result.failure to the caller.
        runCatching {
            val base = baseUrl.trimEnd('/')
            val bodyObj = JSONObject()
                .put("email", email.trim().lowercase())
                .put("password", password)

            val req = Request.Builder()
                .url("$base/login")
                .header("Content-Type", "application/json; charset=utf-8")
                .header("Accept", "application/json")
                .post(bodyObj.toString().toRequestBody(JSON_MEDIA))
                .build()

            // use closes the response even when error() throws inside the block.
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // On failure the server's error.message is preferred; if the body is not JSON the
                // catch falls back to a message carrying the HTTP status.
                if (!resp.isSuccessful) {
                    val msg = try { JSONObject(text).optJSONObject("error")?.optString("message") ?: "Login failed (HTTP ${resp.code})" } catch (_: Exception) { "Login failed (HTTP ${resp.code})" }
                    error(msg)
                }
                var sessionToken = ""
                for (h in resp.headers("Set-Cookie")) {
                    // A header like "kpt_session=abc; Path=/; HttpOnly" splits into parts, the
                    // part with the cookie name is kept, and the substring after the name leaves
                    // "abc".
                    val sessionCookie = h.split(';').map { it.trim() }.firstOrNull { it.startsWith("kpt_session=") }
                    if (sessionCookie != null) {
                        sessionToken = sessionCookie.substring("kpt_session=".length)
                    }
                    // Keep looking in later headers while the cookie value is still blank
                    if (sessionToken.isNotBlank()) break
                }
                // Parsing happens after the cookie scan, so a success reply whose body is not JSON
                // throws here and the login fails despite a valid cookie.
                val json = JSONObject(text)
                // Each field falls back to a default when absent, e.g. email to the submitted
                // address and role to "user".
                LoginResult(
                    email = json.optString("email", email),
                    role = json.optString("role", "user"),
                    redirect = json.optString("redirect", "/merchant"),
                    username = json.optString("username", ""),
                    csrfToken = json.optString("csrf_token", ""),
                    sessionToken = sessionToken
                ).also { if (it.sessionToken.isBlank()) error("Server did not return a session cookie") }
            }
        }
    }

    /**
     * Loads balance figures; amounts in sen come from the nested balance object while the
     * formatted MYR strings are read from the top level of the reply.
     */
    suspend fun getSummary(baseUrl: String, sessionToken: String): Result<MerchantBalance> = withContext(Dispatchers.IO) {
        runCatching {
            val base = baseUrl.trimEnd('/')
            val req = Request.Builder()
                .url("$base/api/merchant/settlement/summary")
                .header("Cookie", "kpt_session=$sessionToken")
                .header("Accept", "application/json")
                .get()
                .build()

            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) error("Failed to load balance (HTTP ${resp.code})")
                val json = JSONObject(text)
                // A missing balance object becomes an empty one, so every sen amount reads as 0
                // instead of failing.
                val balance = json.optJSONObject("balance") ?: JSONObject()
                MerchantBalance(
                    availableSen = balance.optInt("available_sen", 0),
                    grossReceivedSen = balance.optInt("gross_received_sen", 0),
                    withdrawnSen = balance.optInt("withdrawn_sen", 0),
                    reservedSen = balance.optInt("reserved_sen", 0),
                    availableMyr = json.optString("available_myr", "0.00"),
                    grossReceivedMyr = json.optString("gross_received_myr", "0.00"),
                    withdrawnMyr = json.optString("withdrawn_myr", "0.00"),
                    reservedMyr = json.optString("reserved_myr", "0.00"),
                )
            }
        }
    }

    /**
     * Returns the merchant's withdrawals together with the minimum withdrawal amount in sen that
     * the server reports.
     */
    suspend fun getWithdrawals(baseUrl: String, sessionToken: String): Result<Pair<List<WithdrawalItem>, Int>> = withContext(Dispatchers.IO) {
        runCatching {
            val base = baseUrl.trimEnd('/')
            val req = Request.Builder()
                .url("$base/api/merchant/withdrawals")
                .header("Cookie", "kpt_session=$sessionToken")
                .header("Accept", "application/json")
                .get()
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) error("Failed to load withdrawals (HTTP ${resp.code})")
                val json = JSONObject(text)
                // Falls back to 1000 when the server omits the field.
                val minWithdrawalSen = json.optInt("min_withdrawal_sen", 1000)
                val arr = json.optJSONArray("withdrawals") ?: JSONArray()
                val items = mutableListOf<WithdrawalItem>()
                // Entries are kept in server order; an entry that is not a JSON object makes
                // getJSONObject throw and fails the whole call.
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    // Missing id and reference default to the entry's index, so the third entry
                    // without them gets "2"; optional text fields become null when blank.
                    items.add(
                        WithdrawalItem(
                            id = obj.optString("id", i.toString()),
                            reference = obj.optString("reference", "$i"),
                            amountSen = obj.optInt("amount_sen", 0),
                            amountMyr = obj.optString("amount_myr", "0.00"),
                            status = obj.optString("status", "pending"),
                            bankName = obj.optString("bank_name").takeIf { it.isNotBlank() },
                            bankAccount = obj.optString("bank_account").takeIf { it.isNotBlank() },
                            destinationType = obj.optString("destination_type").takeIf { it.isNotBlank() },
                            destinationLabel = obj.optString("destination_label").takeIf { it.isNotBlank() },
                            destinationMasked = obj.optString("destination_masked").takeIf { it.isNotBlank() },
                            merchantName = obj.optString("merchant_name").takeIf { it.isNotBlank() },
                            merchantEmail = obj.optString("merchant_email").takeIf { it.isNotBlank() },
                            requestedAt = obj.optLong("requested_at", obj.optLong("created_at", System.currentTimeMillis())),
                            decidedBy = obj.optString("decided_by").takeIf { it.isNotBlank() },
                            payoutReference = obj.optString("payout_reference").takeIf { it.isNotBlank() },
                        )
                    )
                }
                items to minWithdrawalSen
            }
        }
    }

    /**
     * Submits a withdrawal request and echoes the server's stored record, filling gaps from the
     * values just sent.
     */
    suspend fun requestWithdrawal(baseUrl: String, sessionToken: String, csrfToken: String, amountSen: Int, bankName: String, bankAccount: String, payoutMethod: String): Result<WithdrawalItem> = withContext(Dispatchers.IO) {
        runCatching {
            val base = baseUrl.trimEnd('/')
            val bodyObj = JSONObject()
                .put("amount_sen", amountSen)
                .put("bank_name", bankName)
                .put("bank_account", bankAccount)
                .put("payout_method", payoutMethod)

            // A state-changing POST, so it carries the CSRF token from login next to the session
            // cookie.
            val req = Request.Builder()
                .url("$base/api/merchant/withdrawals")
                .header("Cookie", "kpt_session=$sessionToken")
                .header("X-CSRF-Token", csrfToken)
                .header("Content-Type", "application/json; charset=utf-8")
                .header("Accept", "application/json")
                .post(bodyObj.toString().toRequestBody(JSON_MEDIA))
                .build()

            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) {
                    val msg = try { JSONObject(text).optJSONObject("error")?.optString("message") ?: "Withdrawal failed (HTTP ${resp.code})" } catch (_: Exception) { "Withdrawal failed (HTTP ${resp.code})" }
                    error(msg)
                }
                // getJSONObject throws if the reply lacks a withdrawal object, turning an
                // otherwise successful status into a failure.
                val obj = JSONObject(text).getJSONObject("withdrawal")
                WithdrawalItem(
                    id = obj.optString("id", ""),
                    reference = obj.optString("reference", ""),
                    amountSen = obj.optInt("amount_sen", amountSen),
                    amountMyr = obj.optString("amount_myr", (amountSen / 100.0).toString()),
                    status = obj.optString("status", "pending"),
                    bankName = obj.optString("bank_name", bankName),
                    bankAccount = obj.optString("bank_account", bankAccount),
                    destinationType = obj.optString("destination_type", payoutMethod),
                    destinationLabel = obj.optString("destination_label", bankName),
                    destinationMasked = obj.optString("destination_masked"),
                    merchantName = obj.optString("merchant_name"),
                    merchantEmail = obj.optString("merchant_email"),
                    requestedAt = obj.optLong("requested_at", System.currentTimeMillis()),
                    decidedBy = null,
                    payoutReference = null,
                )
            }
        }
    }

    /**
     * Fetches recent payments; limit goes into the query string unvalidated and defaults to 20.
     */
    suspend fun getPayments(baseUrl: String, sessionToken: String, limit: Int = 20): Result<List<MerchantPayment>> = withContext(Dispatchers.IO) {
        runCatching {
            val base = baseUrl.trimEnd('/')
            val req = Request.Builder()
                .url("$base/api/merchant/payments?limit=$limit")
                .header("Cookie", "kpt_session=$sessionToken")
                .header("Accept", "application/json")
                .get()
                .build()

            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) error("Failed to load payments (HTTP ${resp.code})")
                val json = JSONObject(text)
                val arr = json.optJSONArray("payments") ?: JSONArray()
                val items = mutableListOf<MerchantPayment>()
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    items.add(
                        MerchantPayment(
                            id = obj.optString("id", ""),
                            reference = obj.optString("reference", ""),
                            amountSen = obj.optInt("amount_sen", 0),
                            amountMyr = obj.optString("amount_myr", "0.00"),
                            status = obj.optString("status", "pending"),
                            createdAt = obj.optLong("created_at", System.currentTimeMillis()),
                            customerPhone = obj.optString("customer_phone").takeIf { it.isNotBlank() },
                        )
                    )
                }
                items
            }
        }
    }

    // ── Merchant profile ──────────────────────────────────────────────────────

    suspend fun getProfile(baseUrl: String, sessionToken: String): Result<MerchantProfile> = withContext(Dispatchers.IO) {
        runCatching {
            val base = baseUrl.trimEnd('/')
            val req = Request.Builder()
                .url("$base/api/merchant/profile")
                .header("Cookie", "kpt_session=$sessionToken")
                .header("Accept", "application/json")
                .get()
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) error("Failed to load profile (HTTP ${resp.code})")
                // An absent profile object yields a profile with id 0 and every optional field
                // null.
                val obj = JSONObject(text).optJSONObject("profile") ?: JSONObject()
                MerchantProfile(
                    id = obj.optInt("id", 0),
                    legalName = obj.optString("legal_name").takeIf { it.isNotBlank() },
                    bankName = obj.optString("bank_name").takeIf { it.isNotBlank() },
                    bankAccount = obj.optString("bank_account").takeIf { it.isNotBlank() },
                    payoutEnabled = obj.optInt("payout_enabled", 1) == 1,
                    payoutQrType = obj.optString("payout_qr_type").takeIf { it.isNotBlank() },
                    payoutQrFilename = obj.optString("payout_qr_filename").takeIf { it.isNotBlank() },
                )
            }
        }
    }

    // ── Admin — withdrawal decisions ─────────────────────────────────────────
    // These functions reuse the merchant session token.

    suspend fun getAdminWithdrawals(baseUrl: String, sessionToken: String): Result<List<WithdrawalItem>> = withContext(Dispatchers.IO) {
        runCatching {
            val base = baseUrl.trimEnd('/')
            val req = Request.Builder()
                .url("$base/api/admin/withdrawals")
                .header("Cookie", "kpt_session=$sessionToken")
                .header("Accept", "application/json")
                .get()
                .build()
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) error("Failed to load admin withdrawals (HTTP ${resp.code})")
                val arr = JSONObject(text).optJSONArray("withdrawals") ?: JSONArray()
                val result = mutableListOf<WithdrawalItem>()
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    result.add(
                        WithdrawalItem(
                            id = obj.optString("id", i.toString()),
                            reference = obj.optString("reference", "$i"),
                            amountSen = obj.optInt("amount_sen", 0),
                            amountMyr = obj.optString("amount_myr", "0.00"),
                            status = obj.optString("status", "pending"),
                            bankName = obj.optString("profile_bank_name").takeIf { it.isNotBlank() },
                            bankAccount = obj.optString("destination_raw").takeIf { it.isNotBlank() },
                            destinationType = obj.optString("destination_type").takeIf { it.isNotBlank() },
                            destinationLabel = obj.optString("destination_label").takeIf { it.isNotBlank() },
                            destinationMasked = obj.optString("destination_masked").takeIf { it.isNotBlank() },
                            merchantName = obj.optString("merchant_name").takeIf { it.isNotBlank() },
                            merchantEmail = obj.optString("merchant_email").takeIf { it.isNotBlank() },
                            // ISO-8601 timestamp, falling back to a numeric epoch value
                            requestedAt = try {
                                // An ISO-8601 string converts to epoch milliseconds; a numeric
                                // value arrives as digits that Instant.parse rejects, as does the
                                // empty string from a missing field, so the catch branch handles
                                // both.
                                Instant.parse(obj.optString("created_at")).toEpochMilli()
                            } catch (_: Exception) {
                                // optLong reads a numeric value directly and falls back to the
                                // current device time when the field is absent or not numeric.
                                obj.optLong("created_at", System.currentTimeMillis())
                            },
                            decidedBy = obj.optString("decided_by").takeIf { it.isNotBlank() },
                            payoutReference = obj.optString("payout_reference").takeIf { it.isNotBlank() },
                        )
                    )
                }
                result
            }
        }
    }

    /**
     * Approves or rejects one withdrawal by id; only the status code matters, as the reply body is
     * never read.
     */
    suspend fun decideAdminWithdrawal(
        baseUrl: String,
        sessionToken: String,
        csrfToken: String,
        id: String,
        decision: String,
        payoutRef: String?,
        reason: String?,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val base = baseUrl.trimEnd('/')
            // Null payout reference or reason is sent as an empty string, so both keys are always
            // present in the body.
            val bodyObj = JSONObject()
                .put("decision", decision)
                .put("payout_reference", payoutRef ?: "")
                .put("reason", reason ?: "")
            // The id is inserted into the path without encoding, so it must already be path-safe.
            val req = Request.Builder()
                .url("$base/api/admin/withdrawals/$id/decision")
                .header("Cookie", "kpt_session=$sessionToken")
                .header("X-CSRF-Token", csrfToken)
                .header("Content-Type", "application/json; charset=utf-8")
                .header("Accept", "application/json")
                .post(bodyObj.toString().toRequestBody(JSON_MEDIA))
                .build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) error("Decision failed (HTTP ${resp.code})")
            }
        }
    }
}
