/*
 * A singleton client for the P2P wallet HTTP API that shares one OkHttp client across all calls
 * and publishes wallet, transfer, loading and error state as read-only StateFlows for observers.
 * Each public suspend method moves to Dispatchers.IO and passes its arguments to the matching
 * perform function, returning a Result. Each state value is held in an internal MutableStateFlow,
 * and a public StateFlow exposes a read-only view of it. The session token comes from
 * MerchantSessionManager's current auth state, and loadTransfers sends it both as a bearer header
 * and as a kpt_session cookie.
 */
package space.zenlelin.terminal.p2p

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import space.zenlelin.terminal.merchant.MerchantSessionManager

object P2pApiClient {

    /**
     * All requests share this one client, so they reuse its connection pool. Connecting times out
     * after 15 seconds, and reading or writing after 20 seconds.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()

    internal val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

    /**
     * Only code in this module can write the wallet; other code observes walletFlow. Null means no
     * wallet is loaded, which is also the value after clearWallet.
     */
    internal val _walletFlow = MutableStateFlow<P2pWallet?>(null)
    val walletFlow: StateFlow<P2pWallet?> = _walletFlow.asStateFlow()

    internal val _transfersFlow = MutableStateFlow<List<P2pTransferItem>>(emptyList())
    val transfersFlow: StateFlow<List<P2pTransferItem>> = _transfersFlow.asStateFlow()

    internal val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    internal val _errorFlow = MutableStateFlow<String?>(null)
    val errorFlow: StateFlow<String?> = _errorFlow.asStateFlow()

    fun updateWalletState(wallet: P2pWallet) {
        _walletFlow.value = wallet
    }

    /**
     * This resets the wallet, transfers and error together, but it does not touch _isLoading.
     */
    fun clearWallet() {
        _walletFlow.value = null
        _transfersFlow.value = emptyList()
        _errorFlow.value = null
    }

    /**
     * The context parameter is not used. This reads the current auth state once, returns the token
     * only when the state is LoggedIn, and returns null in every other state.
     */
    internal fun getAuthToken(context: Context): String? {
        val authState = MerchantSessionManager.authState.value
        return if (authState is MerchantSessionManager.AuthState.LoggedIn) {
            authState.sessionToken
        } else {
            null
        }
    }

    /**
     * The blocking network work runs on the IO dispatcher, so callers may suspend here from the
     * main thread.
     */
    suspend fun login(context: Context, email: String, pass: String): Result<P2pWallet> =
        withContext(Dispatchers.IO) {
            performLogin(context, email, pass)
        }

    suspend fun register(context: Context, email: String, pass: String, name: String): Result<RegisterResult> =
        withContext(Dispatchers.IO) {
            performRegister(context, email, pass, name)
        }

    suspend fun refresh(context: Context): Result<P2pWallet> =
        withContext(Dispatchers.IO) {
            performRefresh(context)
        }

    /**
     * This call blocks and does not switch dispatcher, so the caller must already be off the main
     * thread. It reports nothing back. On a non-2xx response, or on any network or JSON exception,
     * transfersFlow keeps its previous list.
     */
    internal fun loadTransfers(context: Context, baseUrl: String, token: String) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/p2p/transfers?limit=50")
                .header("Authorization", "Bearer $token")
                .header("Cookie", "kpt_session=$token")
                .get()
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // string() reads the whole body and consumes it, so it can be read only once.
                val bodyText = response.body?.string() ?: ""
                val json = JSONObject(bodyText)
                // If the "transfers" key is missing, the result is an empty list, and that list
                // replaces whatever was shown before.
                val transfersJson = json.optJSONArray("transfers") ?: JSONArray()
                val list = mutableListOf<P2pTransferItem>()
                for (i in 0 until transfersJson.length()) {
                    list.add(P2pTransferItem.fromJson(transfersJson.getJSONObject(i)))
                }
                // The flow gets the list only after every item has parsed. If one item fails in
                // fromJson, the catch skips this assignment and the old list stays.
                _transfersFlow.value = list
            } else {
                response.close()
            }
        } catch (_: Exception) {
        }
    }

    suspend fun resolveQr(context: Context, qrContent: String): Result<RecipientInfo> =
        withContext(Dispatchers.IO) {
            performResolveQr(context, qrContent)
        }

    /**
     * Note that performTransfer takes amountSen before recipientIdentifier, which is the reverse
     * of this method's parameter order.
     */
    suspend fun transfer(context: Context, recipientIdentifier: String, amountSen: Long, note: String, pin: String?): Result<TransferSuccessReceipt> =
        withContext(Dispatchers.IO) {
            performTransfer(context, amountSen, recipientIdentifier, note, pin)
        }

    // ── Gateway top-up ─────────────────────────────────────────────────────
    data class ReloadSession(
        val paymentRef: String,
        val payUrl: String,
        val amountMyr: String,
        val baseAmountMyr: String,
        val offsetSen: Long,
        val qrImage: String? = null
    )
    suspend fun createGatewayReload(context: Context, amountSen: Long): Result<ReloadSession> =
        withContext(Dispatchers.IO) {
            performCreateGatewayReload(context, amountSen)
        }

    suspend fun checkReloadStatus(context: Context, reference: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            performCheckReloadStatus(context, reference)
        }

    // ── PIN management ─────────────────────────────────────────────────────
    suspend fun setPin(context: Context, pin: String, oldPin: String? = null): Result<Unit> =
        withContext(Dispatchers.IO) {
            performSetPin(context, pin, oldPin)
        }

    suspend fun verifyPin(context: Context, pin: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            performVerifyPin(context, pin)
        }

    suspend fun resetPinWithPassword(context: Context, newPin: String, password: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            performResetPinWithPassword(context, newPin, password)
        }

    // ── Withdrawal ─────────────────────────────────────────────────────────
    data class WithdrawalProfile(
        val legalName: String = "",
        val bankName: String = "",
        val bankAccount: String = "",
        val contactPhone: String = "",
        val payoutQrType: String = "tng",
    )

    /**
     * The amounts come in two forms: amountSen and newBalanceSen are Long counts, while amountMyr
     * and newBalanceMyr are display strings.
     */
    data class WithdrawalReceipt(
        val reference: String,
        val withdrawalId: String,
        val amountSen: Long,
        val amountMyr: String,
        val status: String,
        val newBalanceSen: Long,
        val newBalanceMyr: String,
        val message: String,
    )

    suspend fun getWithdrawalProfile(context: Context): Result<WithdrawalProfile> =
        withContext(Dispatchers.IO) {
            performGetWithdrawalProfile(context)
        }

    /**
     * Every argument is passed through unchanged, including the nullable note, pin, bankName and
     * accountHolderName.
     */
    suspend fun requestWithdrawal(
        context: Context,
        amountSen: Long,
        destinationType: String,
        destinationRef: String,
        destinationLabel: String,
        note: String?,
        pin: String?,
        saveProfile: Boolean,
        bankName: String?,
        accountHolderName: String?,
    ): Result<WithdrawalReceipt> = withContext(Dispatchers.IO) {
        performRequestWithdrawal(
            context, amountSen, destinationType, destinationRef, destinationLabel,
            note, pin, saveProfile, bankName, accountHolderName,
        )
    }

    /**
     * This prefers a nested error.message and falls back to a top-level message. For example,
     * {"error":{"message":"Low balance"}} gives "Low balance", and {"message":"Denied"} gives
     * "Denied". A body that is not a JSON object throws in the constructor and returns fallback.
     */
    internal fun parseError(body: String, fallback: String): String {
        return try {
            val json = JSONObject(body)
            json.optJSONObject("error")?.optString("message") ?: json.optString("message", fallback)
        } catch (_: Exception) {
            fallback
        }
    }
}
