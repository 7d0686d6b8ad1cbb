/*
 * Checks a withdrawal request when its submit button is pressed, then passes the amount and payout
 * details to a callback. Amounts are whole sen. The amount, minimum and balance are fixed when the
 * object is built. The bank fields and payout method are read from shared MutableState at click
 * time. Only inputError is written back.
 */
package space.zenlelin.terminal.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import space.zenlelin.terminal.ui.components.PrimaryButton

internal class WithdrawalRequestDialogContent(
    private val currentAmountSen: Int,
    private val minSen: Int,
    private val availableSen: Int,
    private val onSubmit: (Int, String, String, String) -> Unit,
    private val inputError: MutableState<String?>,
    private val bankName: MutableState<String>,
    private val bankAccount: MutableState<String>,
    private val payoutMethod: MutableState<String>,
) {
    /**
     * Submit button of the withdrawal dialog. Checks the amount against the
     * minimum and the available balance, then requires bank details before
     * handing the request to [onSubmit]; otherwise sets [inputError].
     */
    @Composable
    operator fun invoke() {
        PrimaryButton(
            text = "Submit Request",
            onClick = {
                when {
                    // The checks run in order and only the first failure is shown. With amount
                    // 500, minimum 1000 and available 300, the minimum message appears.
                    currentAmountSen < minSen ->
                        inputError.value = "Minimum withdrawal is RM ${minSen / 100.0}"
                    currentAmountSen > availableSen ->
                        inputError.value = "Insufficient available balance"
                    // isBlank also rejects text that is only whitespace. payoutMethod is never
                    // checked and is passed on as it is.
                    bankName.value.isBlank() || bankAccount.value.isBlank() ->
                        inputError.value = "Bank name and account number required"
                    else -> onSubmit(
                        currentAmountSen,
                        bankName.value,
                        bankAccount.value,
                        payoutMethod.value,
                    )
                }
            },
        )
    }

}
