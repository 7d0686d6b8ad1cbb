package space.zenlelin.terminal.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import space.zenlelin.terminal.ui.components.FintechTextButton
import space.zenlelin.terminal.ui.components.FintechTextField
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

@Composable
fun MerchantPortalScreen(
    accessToken: String,
    merchantName: String,
    baseUrl: String,
    sessionExpiresAt: String?,
    onLoginSuccess: (token: String, name: String, email: String, expiresAt: String) -> Unit,
    onLoggedOut: () -> Unit,
    onLockTerminal: () -> Unit = {},
    onOpenSettings: () -> Unit,
    initialId: String? = null
) {
    BackHandler(enabled = true) {
        // Back is always consumed on this screen; it navigates to settings only when an initialId
        // was supplied, otherwise pressing back does nothing.
        if (initialId != null) {
            onOpenSettings()
        }
    }

    // The parameter is non-null String, so this reduces to a blank check; an empty or
    // whitespace-only token shows the sign-in form.
    if (accessToken.isNullOrBlank()) {
        LoggedOutView(
            baseUrl = baseUrl,
            onLoginSuccess = onLoginSuccess,
            onOpenSettings = onOpenSettings
        )
    } else {
        // We have a token, check if it's expired locally
        val isExpired = isMerchantTokenExpired(sessionExpiresAt)
        
        if (isExpired) {
            // Token is expired: try a refresh and log out only if the server rejects it
            LaunchedEffect(accessToken) {
                val result = performTokenRefresh(baseUrl, accessToken)
                // Only a 401 ends the session here; any other status or failure leaves the spinner
                // showing, because this effect reruns only when accessToken changes.
                if (result.statusCode == 401) {
                    // Completely logged out
                    onLoggedOut()
                }
            }
            
            // Show a loading spinner while verifying/refreshing
            androidx.compose.foundation.layout.Box(
                modifier = Modifier.fillMaxSize().background(FintechTheme.colors.background),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = FintechTheme.colors.primary)
            }
        } else {
            // Token is valid
            LoggedInView(
                accessToken = accessToken,
                baseUrl = baseUrl,
                initialId = initialId,
                onLoggedOut = onLoggedOut,
                onLockTerminal = onLockTerminal,
                onOpenSettings = onOpenSettings
            )
        }
    }
}

@Composable
private fun LoggedOutView(
    baseUrl: String,
    onLoginSuccess: (token: String, name: String, email: String, expiresAt: String) -> Unit,
    onOpenSettings: () -> Unit
) {
    val context = LocalContext.current
    val c = FintechTheme.colors
    val coroutineScope = rememberCoroutineScope()

    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isSubmitting by remember { mutableStateOf(false) }
    var loginError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(FintechSpacing.screenHorizontal),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(FintechSpacing.section))
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(c.primaryDim),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = c.primary
            )
        }
        Spacer(Modifier.height(FintechSpacing.md))
        Text(
            text = "Merchant & Operator Sign In",
            style = FintechTypographyStyles.screenTitle.copy(color = c.textPrimary, fontWeight = FontWeight.Bold)
        )
        Spacer(Modifier.height(FintechSpacing.compact))
        Text(
            text = "Access your balance, instant withdrawals, and live settlement orders directly in the app.",
            style = FintechTypographyStyles.body.copy(color = c.textSecondary, textAlign = TextAlign.Center)
        )
        Spacer(Modifier.height(FintechSpacing.section))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = c.surface),
            shape = FintechShapes.cardLarge,
            border = BorderStroke(1.dp, c.border)
        ) {
            Column(
                modifier = Modifier.padding(FintechSpacing.screenHorizontal),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "GATEWAY SERVER",
                        style = FintechTypographyStyles.label.copy(color = c.textSecondary, fontWeight = FontWeight.Bold)
                    )
                    Text(
                        text = baseUrl.replace("https://", "").replace("http://", ""),
                        style = FintechTypographyStyles.metadata.copy(color = c.primary, fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace, fontWeight = FontWeight.Medium)
                    )
                }
                Spacer(Modifier.height(FintechSpacing.md))

                FintechTextField(
                    value = email,
                    onValueChange = {
                        email = it
                        loginError = null
                    },
                    label = "Account Email",
                    placeholder = "operator@payments.example",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(FintechSpacing.component))
                FintechTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        loginError = null
                    },
                    label = "Password",
                    placeholder = "••••••••",
                    isError = loginError != null,
                    errorText = loginError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(FintechSpacing.section))
                PrimaryButton(
                    text = "Sign In to Portal",
                    onClick = {
                        if (email.isBlank() || password.isBlank()) {
                            loginError = "Please enter both email and password."
                            return@PrimaryButton
                        }
                        coroutineScope.launch {
                            isSubmitting = true
                            // Clearing the previous error at the start keeps a stale message from
                            // showing beside a new attempt.
                            loginError = null

                            try {
                                // Settings load, request building and the blocking execute all run
                                // on the IO dispatcher; only the parsed body string returns to the
                                // UI coroutine.
                                val responseBody = withContext(Dispatchers.IO) {
                                    // debugMode is read on each submit, so a change in settings
                                    // takes effect on the next sign-in attempt.
                                    val dbg = TerminalSettings.load(context).debugMode
                                    val endpoint = "$baseUrl/api/v1/sessions/login"
                                    val requestJson = JSONObject().apply {
                                        put("email", email)
                                        put("password", password)
                                    }
                                    val requestBody = requestJson.toString().toRequestBody("application/json".toMediaType())
                                    // A fresh client is built per attempt with default timeouts,
                                    // and nothing here shares it between requests.
                                    val httpClient = OkHttpClient()
                                    val httpRequest = Request.Builder()
                                        .url(endpoint)
                                        .post(requestBody)
                                        .addHeader("Accept", "application/json")
                                        .build()

                                    MerchantPortalError.debug(dbg, "=== POST Login with Key AUTO ===")
                                    MerchantPortalError.debug(dbg, "POST $endpoint")
                                    MerchantPortalError.debug(dbg, "headers=${httpRequest.headers}")

                                    val httpResponse = httpClient.newCall(httpRequest).execute()
                                    // A missing body is treated as empty text so the blank check
                                    // below can report it as missing data instead of failing on
                                    // null.
                                    val responseText = httpResponse.body?.string().orEmpty()

                                    MerchantPortalError.debug(dbg, "Login response: code=${httpResponse.code}, headers=${httpResponse.headers}")
                                    // A non-2xx status throws before the body is parsed, so an
                                    // error payload is never read as a token.
                                    if (!httpResponse.isSuccessful) {
                                        throw MerchantPortalError.CalledFailed(endpoint, httpResponse.code)
                                    }
                                    // An empty 2xx body is rejected here because JSONObject would
                                    // otherwise fail with a less specific parse error.
                                    if (responseText.isBlank()) {
                                        throw MerchantPortalError.MissingData("login_token", endpoint)
                                    }
                                    responseText
                                }

                                // Parsing runs on the calling dispatcher after withContext
                                // returns; malformed JSON throws and is shown through loginError
                                // by the catch below.
                                val root = JSONObject(responseBody)
                                val dataObj = root.optJSONObject("data")
                                // The token may sit at the top level or under "data", and under
                                // any of three key spellings; the first non-blank match wins, and
                                // optString yields an empty string for absent keys, so each
                                // fallback runs only when the earlier ones found nothing.
                                val parsedToken = root.optString("token")
                                    .ifBlank { root.optString("access_token") }
                                    .ifBlank { root.optString("accessToken") }
                                    .ifBlank { dataObj?.optString("token").orEmpty() }
                                    .ifBlank { dataObj?.optString("access_token").orEmpty() }
                                    .ifBlank { dataObj?.optString("accessToken").orEmpty() }

                                if (parsedToken.isBlank()) {
                                    throw MerchantPortalError.MissingData("login_token", "$baseUrl/api/v1/sessions/login")
                                }

                                // Extract expires_at from response
                                val expiresAtStr = root.optString("expires_at").ifBlank { 
                                    dataObj?.optString("expires_at").orEmpty() 
                                }
                                
                                onLoginSuccess(
                                    parsedToken,
                                    email.substringBefore("@").replaceFirstChar { it.uppercase() },
                                    email,
                                    expiresAtStr
                                )
                            } catch (e: Exception) {
                                // The exception's own message is preferred, so CalledFailed and
                                // MissingData texts reach the user; the generic text applies only
                                // when the message is null.
                                loginError = e.localizedMessage ?: "Login failed, please check your email and password."
                            } finally {
                                // Runs on success and failure alike so the button never stays in
                                // its loading state.
                                isSubmitting = false
                            }
                        }
                    },
                    isLoading = isSubmitting,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(FintechSpacing.sm))
                FintechTextButton(
                    text = "Wrong gateway? Edit server URL →",
                    onClick = onOpenSettings,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Merchant Login Services API calls
// ─────────────────────────────────────────────────────────────────────────────

private class MissingMerchantUrlOrToken : Exception("Please set a valid Gateway / Settlement API URL in your merchant portal settings first!")
