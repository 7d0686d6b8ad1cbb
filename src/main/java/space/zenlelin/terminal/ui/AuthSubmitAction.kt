/*
 * Performs the sign-in or registration request for the authentication form and writes the outcome
 * back into shared Compose state. The selected tab picks the call: tab 0 logs in with email and
 * password, and any other value registers with the name as well. After the suspending call
 * returns, the submitting flag is cleared before the result is examined, so the spinner stops on
 * both success and failure.
 */
package space.zenlelin.terminal.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import space.zenlelin.terminal.p2p.P2pApiClient

internal class AuthSubmitAction(
    private val context: Context,
    private val selectedTab: MutableIntState,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val onAuthSuccess: () -> Unit,
    private val errorMessage: MutableState<String?>,
    private val name: MutableState<String>,
    private val pendingApprovalMessage: MutableState<String?>,
    private val showPendingApprovalDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (selectedTab.value == 0) {
            val result = P2pApiClient.login(context, email.value, password.value)
            isSubmitting.value = false
            result.onSuccess {
                Toast.makeText(context, "Welcome to Kryz Pay!", Toast.LENGTH_SHORT).show()
                onAuthSuccess()
            }.onFailure { e ->
                errorMessage.value = e.message ?: "Authentication failed"
            }
        } else {
            val result = P2pApiClient.register(context, email.value, password.value, name.value)
            isSubmitting.value = false
            // A successful registration can still be pending approval. In that case the result's
            // message is stored before the dialog flag is raised, and onAuthSuccess is not called.
            result.onSuccess { registerResult ->
                if (registerResult.pendingApproval) {
                    pendingApprovalMessage.value = registerResult.message
                    showPendingApprovalDialog.value = true
                } else {
                    Toast.makeText(context, "Welcome to Kryz Pay!", Toast.LENGTH_SHORT).show()
                    onAuthSuccess()
                }
            }.onFailure { e ->
                errorMessage.value = e.message ?: "Registration failed"
            }
        }
    }
}
