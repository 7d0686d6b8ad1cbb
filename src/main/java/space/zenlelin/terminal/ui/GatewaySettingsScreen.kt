package space.zenlelin.terminal.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import space.zenlelin.terminal.SecretToggleButton
import space.zenlelin.terminal.GatewayAccountIcon
import space.zenlelin.terminal.TerminalConfig
import space.zenlelin.terminal.data.TerminalRepository
import space.zenlelin.terminal.probeGateway
import space.zenlelin.terminal.ui.components.FintechTextField
import space.zenlelin.terminal.ui.components.PrimaryButton
import space.zenlelin.terminal.ui.components.SecondaryButton
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles
import space.zenlelin.terminal.ui.theme.LocalFintechColors

/** Terminal tab 1: the server URL and gateway secret, and a signed probe of the gateway. */
@Composable
fun GatewaySettingsScreen(resumeTick: Int) {
    val context = LocalContext.current
    val colors = LocalFintechColors.current
    val scope = rememberCoroutineScope()
    val isListening by TerminalRepository.isListenerConnected.collectAsState()
    var serverUrl by remember { mutableStateOf(TerminalConfig.getServerUrl(context)) }
    var secret by remember { mutableStateOf(TerminalConfig.getGatewaySecret(context)) }
    val showSecret = remember { mutableStateOf(false) }
    val isProbing = remember { mutableStateOf(false) }
    val probeResult = remember { mutableStateOf<Pair<Boolean, String>?>(null) }

    LaunchedEffect(resumeTick) {
        serverUrl = TerminalConfig.getServerUrl(context)
        secret = TerminalConfig.getGatewaySecret(context)
    }

    fun save() {
        TerminalConfig.setServerUrl(context, serverUrl)
        TerminalConfig.setGatewaySecret(context, secret)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(FintechSpacing.md),
        verticalArrangement = Arrangement.spacedBy(FintechSpacing.sm),
    ) {
        Text(
            text = "Gateway",
            style = FintechTypographyStyles.screenTitle.copy(color = colors.textPrimary),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            GatewayAccountIcon(colors).Content()
            Spacer(Modifier.width(FintechSpacing.standard))
            Text(
                text = "Payments captured on this terminal are signed with its gateway secret.",
                style = FintechTypographyStyles.metadata.copy(color = colors.textSecondary),
            )
        }
        FintechTextField(
            value = serverUrl,
            onValueChange = { serverUrl = it },
            modifier = Modifier.fillMaxWidth(),
            label = "Server URL",
            placeholder = "https://pay.example.com",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            FintechTextField(
                value = secret,
                onValueChange = { secret = it },
                modifier = Modifier.weight(1f),
                label = "Gateway secret",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = if (showSecret.value) VisualTransformation.None else PasswordVisualTransformation(),
            )
            SecretToggleButton(showSecret).Content()
        }
        PrimaryButton(
            text = "Save",
            onClick = {
                save()
                Toast.makeText(context, "Gateway settings saved", Toast.LENGTH_SHORT).show()
            },
            modifier = Modifier.fillMaxWidth(),
        )
        SecondaryButton(
            text = if (isProbing.value) "Probing…" else "Probe gateway",
            onClick = {
                if (!isProbing.value) {
                    save()
                    isProbing.value = true
                    probeResult.value = null
                    scope.launch { probeGateway(context, isListening, isProbing, probeResult) }
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        probeResult.value?.let { (ok, message) ->
            Text(
                text = if (ok) message else "Probe failed: $message",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(FintechShapes.card)
                    .background(if (ok) colors.successBg else colors.dangerBg)
                    .border(1.dp, if (ok) colors.success else colors.danger, FintechShapes.card)
                    .padding(FintechSpacing.sm),
                style = FintechTypographyStyles.body.copy(color = if (ok) colors.successText else colors.dangerText),
            )
        }
    }
}
