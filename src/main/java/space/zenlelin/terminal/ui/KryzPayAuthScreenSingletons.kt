/*
 * Keeps the auth screen's fixed labels, prompt and lock icon as composable lambdas in one object,
 * so the screen can pass the same lambda instances into its content slots. Every property is an
 * internal var, so code in the same module can replace any of them before composition reads it.
 */
package space.zenlelin.terminal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

// Shared composable lambdas used by the KryzPay auth screen.
object KryzPayAuthScreenSingletons {
    /**
     * This label and qrSetupCodeLabel share the monoCode style at 10 sp with 1 sp letter spacing.
     * The explicit fontSize and letterSpacing arguments take precedence over the values inside the
     * style.
     */
    internal var emailAuthenticationLabel: @Composable () -> Unit = {
        Text("EMAIL AUTHENTICATION", style = FintechTypographyStyles.monoCode, fontSize = 10.sp, letterSpacing = 1.sp)
    }

    internal var qrSetupCodeLabel: @Composable () -> Unit = {
        Text("QR SETUP CODE", style = FintechTypographyStyles.monoCode, fontSize = 10.sp, letterSpacing = 1.sp)
    }

    /**
     * The tint is fixed to white, so the icon stays white whatever LocalContentColor the
     * surrounding surface provides.
     */
    internal var securityLockIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Lock,
            contentDescription = "Security",
            tint = Color.White
        )
    }

    /**
     * This prompt is shown when no setup code is stored locally. The button label it names must
     * match the text in generateSetupQrCodeLabel.
     */
    internal var noSetupCodePrompt: @Composable () -> Unit = {
        Text(
            "No setup code found locally. Please open the Cashier Portal Setup dialog on the desktop web dashboard and click 'Generate Setup QR Code' to acquire it.",
            style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium, color = Color.White, textAlign = TextAlign.Start)
        )
    }

    /**
     * No color is set here, so the text takes LocalContentColor from the button or surface that
     * encloses it. The same holds for the three labels below.
     */
    internal var generateSetupQrCodeLabel: @Composable () -> Unit = {
        Text("Generate Setup QR Code", style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold))
    }

    internal var deactivateCashierPairingLabel: @Composable () -> Unit = {
        Text("Deactivate Cashier Pairing", style = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Medium))
    }

    /**
     * The RowScope receiver lets this label and logInLabel be passed straight to a Material 3
     * Button, whose content slot is a RowScope lambda.
     */
    internal var openWebDashboardLabel: @Composable RowScope.() -> Unit = {
        Text("Open Web Dashboard", style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold))
    }

    internal var logInLabel: @Composable RowScope.() -> Unit = {
        Text("LOG IN", style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Black, letterSpacing = 0.5.sp))
    }

    /**
     * Unlike the other mono labels, this one sets its own white color and centered alignment.
     */
    internal var subscriptionRenewalLabel: @Composable () -> Unit = {
        Text("POS SUBSCRIPTION RENEWAL", color = Color.White, textAlign = TextAlign.Center, style = FintechTypographyStyles.monoCode, fontSize = 10.sp, letterSpacing = 0.5.sp)
    }
}
