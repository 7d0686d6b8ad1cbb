package space.zenlelin.terminal.ui.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

/**
 * Single-line outlined input in the theme colours. errorText shows under the field only while
 * isError is true, so a caller can keep the last message and just clear the flag.
 */
@Composable
fun FintechTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    isError: Boolean = false,
    errorText: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    val colors = FintechTheme.colors
    // singleLine keeps Enter from adding a line break. The label and placeholder slots are built
    // only when their text is non-null, so a missing one takes no space. Supporting text appears
    // only when isError is set and errorText is non-empty. An error without a message just turns
    // the border and label red and leaves no blank line. errorContainerColor equals the normal
    // background, so the fill never changes on error.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = FintechTypographyStyles.body.copy(color = colors.textPrimary),
        label = label?.let { { Text(it, style = FintechTypographyStyles.label) } },
        placeholder = placeholder?.let { { Text(it, style = FintechTypographyStyles.body) } },
        supportingText = if (isError && !errorText.isNullOrEmpty()) {
            { Text(errorText, style = FintechTypographyStyles.metadata) }
        } else null,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        shape = FintechShapes.input,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.textPrimary,
            unfocusedTextColor = colors.textPrimary,
            focusedContainerColor = colors.inputBackground,
            unfocusedContainerColor = colors.inputBackground,
            errorContainerColor = colors.inputBackground,
            cursorColor = colors.primary,
            focusedBorderColor = colors.primary,
            unfocusedBorderColor = colors.border,
            errorBorderColor = colors.danger,
            focusedLabelColor = colors.primary,
            unfocusedLabelColor = colors.textSecondary,
            errorLabelColor = colors.dangerText,
            focusedPlaceholderColor = colors.textTertiary,
            unfocusedPlaceholderColor = colors.textTertiary,
            errorSupportingTextColor = colors.dangerText,
        ),
    )
}
