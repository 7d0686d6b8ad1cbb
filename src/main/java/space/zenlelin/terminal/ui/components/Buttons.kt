package space.zenlelin.terminal.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

/**
 * Filled primary action. While isLoading the button ignores taps and shows a spinner beside the
 * label, so a second submit cannot start while the first runs. A height in the caller's modifier
 * wins over the 48dp minimum.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
) {
    val colors = FintechTheme.colors
    // The button stays enabled while loading and the guard sits inside onClick. It keeps its
    // primary colours instead of the greyed disabled ones, while taps still do nothing.
    Button(
        onClick = { if (!isLoading) onClick() },
        modifier = modifier.heightIn(min = 48.dp),
        shape = FintechShapes.button,
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ),
        contentPadding = PaddingValues(horizontal = FintechSpacing.lg, vertical = FintechSpacing.standard),
    ) {
        if (isLoading) {
            // Button provides its contentColor (onPrimary) as LocalContentColor, so the spinner
            // takes the same colour as the label.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = LocalContentColor.current,
                strokeWidth = 2.dp,
            )
            // The spacer is added only with the spinner. With isLoading false the label alone is
            // centred, and the button's width can change when loading starts.
            Spacer(Modifier.width(FintechSpacing.standard))
        }
        Text(text = text, style = FintechTypographyStyles.button)
    }
}

/**
 * Outlined secondary action; the optional icon is drawn before the label in the label's colour.
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
) {
    val colors = FintechTheme.colors
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        shape = FintechShapes.button,
        border = BorderStroke(1.dp, colors.borderStrong),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = colors.surfaceElevated,
            contentColor = colors.textPrimary,
        ),
        contentPadding = PaddingValues(horizontal = FintechSpacing.lg, vertical = FintechSpacing.standard),
    ) {
        // The inner Row keeps the icon and label centred as one group inside the button.
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            icon?.let {
                // The icon runs with LocalContentColor set to textPrimary, so an Icon without its
                // own tint matches the label. A tint passed inside the icon lambda still wins.
                CompositionLocalProvider(LocalContentColor provides colors.textPrimary) { it() }
                // The gap exists only when there is an icon, so a label without one sits exactly
                // centred.
                Spacer(Modifier.width(FintechSpacing.standard))
            }
            Text(text = text, style = FintechTypographyStyles.button)
        }
    }
}

/** Borderless link-style action in the primary colour. */
@Composable
fun FintechTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = FintechTheme.colors
    TextButton(
        onClick = onClick,
        modifier = modifier,
        shape = FintechShapes.buttonSmall,
        colors = ButtonDefaults.textButtonColors(contentColor = colors.primary),
    ) {
        Text(text = text, style = FintechTypographyStyles.button)
    }
}

/** Filled action for irreversible steps such as rejecting a withdrawal. */
@Composable
fun DestructiveButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = FintechTheme.colors
    // There is no loading guard here: every tap reaches onClick. Stopping a repeated reject is up
    // to the caller.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        shape = FintechShapes.button,
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.danger,
            contentColor = MaterialTheme.colorScheme.onError,
        ),
        contentPadding = PaddingValues(horizontal = FintechSpacing.lg, vertical = FintechSpacing.standard),
    ) {
        Text(text = text, style = FintechTypographyStyles.button)
    }
}
