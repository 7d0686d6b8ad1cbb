package space.zenlelin.terminal.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlin.math.round
import space.zenlelin.terminal.ui.components.FintechFilterChip
import space.zenlelin.terminal.ui.components.FintechTextButton
import space.zenlelin.terminal.ui.components.FintechTextField
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

@Composable
private fun WithdrawalRequestDialog(
    availableSen: Int,
    minimumSen: Int,
    initialBankName: String,
    initialBankAccount: String,
    onDismiss: () -> Unit,
    onSubmit: (Int, String, String, String) -> Unit
) {
    val colors = FintechTheme.colors
    // The amount field starts empty while the bank fields are seeded once from the initial values.
    // Later changes to those parameters are not picked up, because remember keeps the first value.
    var amountStr by remember { mutableStateOf("") }
    var bankName by remember { mutableStateOf(initialBankName) }
    var bankAccount by remember { mutableStateOf(initialBankAccount) }
    // The payout method defaults to bank transfer and is always one of the four chip keys below.
    // It is passed to onSubmit as the raw key, not the display label.
    var payoutMethod by remember { mutableStateOf("bank_transfer") }
    var inputError by remember { mutableStateOf<String?>(null) }

    // Amounts are held in sen, so "12.345" becomes round(1234.5) = 1235 sen. Text that does not
    // parse, including an empty field, counts as 0 sen and so fails the minimum check rather than
    // reaching onSubmit.
    val amountSen = amountStr.toDoubleOrNull()?.let { round(it * 100).toInt() } ?: 0

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            FintechTextButton(
                text = "Submit",
                onClick = {
                    when {
                        // Checks run in order, so an amount that is both below the minimum and
                        // above the balance shows only the minimum message. The ringgit figure is
                        // minimumSen / 100.0, so 5000 sen renders as "RM 50.0" with one decimal.
                        amountSen < minimumSen -> inputError = "Minimum withdrawal is RM ${minimumSen / 100.0}"
                        amountSen > availableSen -> inputError = "Amount exceeds available balance"
                        else -> onSubmit(amountSen, bankName, bankAccount, payoutMethod)
                    }
                }
            )
        },
        dismissButton = {
            FintechTextButton(text = "Cancel", onClick = onDismiss)
        },
        title = {
            Text(
                "Request Withdrawal",
                style = FintechTypographyStyles.sectionHeading.copy(
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold
                )
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                // Available balance
                Text(
                    text = "Available for payout: RM ${availableSen / 100.0}",
                    style = FintechTypographyStyles.metadata.copy(
                        color = colors.success,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                )
                Spacer(modifier = Modifier.height(FintechSpacing.component))

                // Any edit clears a pending error, so a stale message never sits under a changed
                // amount.
                FintechTextField(
                    value = amountStr,
                    onValueChange = { 
                        amountStr = it
                        inputError = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Amount (RM)",
                    placeholder = "50.00",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )

                Spacer(modifier = Modifier.height(FintechSpacing.standard))

                // Quick amount selections
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(FintechSpacing.compact + 2.dp)
                ) {
                    // Despite the "+RM" label these chips replace the amount rather than add to
                    // it, and a chip shows as selected only while the field text equals the bare
                    // number, so typing "50.00" leaves the 50 chip unselected.
                    listOf(10, 50, 100, 500).forEach { add ->
                        FintechFilterChip(
                            selected = amountStr == add.toString(),
                            onClick = { amountStr = add.toString() },
                            label = "+RM $add"
                        )
                    }
                    // MAX writes the balance as a Double string, e.g. 12345 sen becomes "123.45",
                    // which parses back through the same rounding to exactly availableSen. It is
                    // never marked selected. This assignment does not clear inputError, unlike
                    // typing in the field.
                    FintechFilterChip(
                        selected = false,
                        onClick = {
                            amountStr = (availableSen / 100.0).toString()
                        },
                        label = "MAX"
                    )
                }

                Spacer(modifier = Modifier.height(FintechSpacing.md))

                // Payout method
                Text(
                    text = "PAYOUT METHOD",
                    style = FintechTypographyStyles.label.copy(
                        color = colors.textSecondary,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(modifier = Modifier.height(FintechSpacing.compact))
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(FintechSpacing.compact + 2.dp)
                ) {
                    // Each pair maps the key sent to onSubmit to the chip's display text. Adding a
                    // method here is enough for it to become selectable.
                    listOf(
                        "bank_transfer" to "Bank Transfer",
                        "duitnow" to "DuitNow",
                        "tng" to "TNG QR",
                        "shopeepay" to "ShopeePay"
                    ).forEach { (key, label) ->
                        FintechFilterChip(
                            selected = payoutMethod == key,
                            onClick = { payoutMethod = key },
                            label = label
                        )
                    }
                }

                Spacer(modifier = Modifier.height(FintechSpacing.md))

                FintechTextField(
                    value = bankName,
                    onValueChange = { bankName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Bank / Wallet Provider",
                    placeholder = "Maybank / Touch 'n Go"
                )

                Spacer(modifier = Modifier.height(FintechSpacing.standard))

                FintechTextField(
                    value = bankAccount,
                    onValueChange = { bankAccount = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = "Account No / Phone / DuitNow ID",
                    placeholder = "1140xxxxxxxx"
                )

                // The error text only appears after Submit fails a check. Editing the amount field
                // clears it.
                if (inputError != null) {
                    Spacer(modifier = Modifier.height(FintechSpacing.standard))
                    Text(
                        text = inputError ?: "",
                        style = FintechTypographyStyles.metadata.copy(
                            color = colors.danger
                        )
                    )
                }
            }
        },
        containerColor = colors.surface
    )
}
