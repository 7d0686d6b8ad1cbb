package space.zenlelin.terminal

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in SharedPreferences. init() remembers the application context, so
 * callers without one (GatewayClient) can read the same settings.
 */
object TerminalConfig {

    private const val PREFS = "kryz_terminal_config"
    private const val KEY_SERVER_URL = "server_url"
    private const val KEY_GATEWAY_SECRET = "gateway_secret"
    private const val KEY_MERCHANT_MODE = "merchant_mode"
    private const val KEY_SAVED_PIN = "saved_pin"
    private const val KEY_BIOMETRIC = "biometric_enabled"

    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** The context that init() remembered. */
    fun context(): Context = appContext ?: error("TerminalConfig.init(context) was not called")

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The server URL without a trailing '/'; empty until the user sets one. */
    fun baseUrl(context: Context): String = getServerUrl(context).trimEnd('/')

    fun getServerUrl(context: Context): String = prefs(context).getString(KEY_SERVER_URL, "") ?: ""

    fun setServerUrl(context: Context, url: String) {
        prefs(context).edit().putString(KEY_SERVER_URL, url.trim()).apply()
    }

    fun getGatewaySecret(context: Context): String = prefs(context).getString(KEY_GATEWAY_SECRET, "") ?: ""

    fun setGatewaySecret(context: Context, secret: String) {
        prefs(context).edit().putString(KEY_GATEWAY_SECRET, secret.trim()).apply()
    }

    fun isMerchantMode(context: Context): Boolean = prefs(context).getBoolean(KEY_MERCHANT_MODE, false)

    fun setMerchantMode(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_MERCHANT_MODE, enabled).apply()
    }

    fun getSavedPin(context: Context): String? = prefs(context).getString(KEY_SAVED_PIN, null)

    fun setSavedPin(context: Context, pin: String?) {
        prefs(context).edit().putString(KEY_SAVED_PIN, pin).apply()
    }

    fun isBiometricEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_BIOMETRIC, false)

    fun setBiometricEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_BIOMETRIC, enabled).apply()
    }

    /** Read as TerminalSettings.load(context).debugMode. */
    fun load(context: Context): TerminalConfig = also { init(context) }

    val debugMode: Boolean
        get() = BuildConfig.DEBUG
}

typealias TerminalSettings = TerminalConfig

/** The consumer build shows the wallet side unless the user has turned merchant mode on. */
fun isConsumerFlavor(context: Context): Boolean =
    BuildConfig.FLAVOR == "consumer" && !TerminalConfig.isMerchantMode(context)

fun isMerchantModeEnabled(context: Context): Boolean = TerminalConfig.isMerchantMode(context)
