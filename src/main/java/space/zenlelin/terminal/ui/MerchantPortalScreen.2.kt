package space.zenlelin.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.merchant.MerchantSessionManager
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

// =============================================================================
// TOP HEADER BAR META ROW
// =============================================================================

@Composable
private fun MerchantTopHeader(
    authState: MerchantSessionManager.AuthState,
    onRefresh: () -> Unit,
    onSwitchAccount: () -> Unit,
    isLoading: Boolean
) {
    val colors = FintechTheme.colors
    Surface(
        // Uses the global shared topBar color
        color = colors.topBar,
        tonalElevation = 2.dp,
        modifier = Modifier.fillMaxWidth()
    ) {
        // SpaceBetween pushes the identity block to the start and the controls to the end of the
        // bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FintechSpacing.md, vertical = FintechSpacing.component),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A 38.dp circle tinted with primaryDim frames the 24.dp avatar icon; the icon has
                // no content description, so screen readers skip it.
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(colors.primaryDim),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.AccountCircle,
                        contentDescription = null,
                        tint = colors.primary,
                        modifier = Modifier.size(24.dp)
                    )
                }
                Spacer(modifier = Modifier.width(FintechSpacing.standard))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "KRYZ MERCHANT HUB",
                        style = FintechTypographyStyles.metadata.copy(
                            color = colors.primary,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp
                        )
                    )
                    // The when covers both AuthState subclasses with no else branch, so adding a
                    // new subclass fails to compile here until it gets a header label.
                    val headerName = when (authState) {
                        is MerchantSessionManager.AuthState.LoggedIn -> authState.email
                        is MerchantSessionManager.AuthState.LoggedOut -> "Guest / Sign In"
                    }
                    // Long emails are cut to one line with an ellipsis so the trailing badge and
                    // buttons keep their space in the SpaceBetween row.
                    Text(
                        text = headerName,
                        style = FintechTypographyStyles.body.copy(
                            color = colors.textPrimary,
                            fontWeight = FontWeight.SemiBold
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge, refresh and switch-account controls render only for LoggedIn; a
                // LoggedOut session shows an empty trailing Row, so signing in from the header
                // depends on other UI.
                if (authState is MerchantSessionManager.AuthState.LoggedIn) {
                    // Role badge mapping
                    val isOwner = authState.role == "owner"
                    val primaryLabel = if (isOwner) "OWNER" else "MERCHANT"
                    // Owner colors are fixed literals rather than theme tokens, so they do not
                    // follow theme changes the way the merchant colors from colors.successDim and
                    // colors.successText do.
                    val badgeColor = if (isOwner) Color(0xFF4C1D95) else colors.successDim
                    val badgeTextColor = if (isOwner) Color(0xFFC084FC) else colors.successText

                    Box(
                        modifier = Modifier
                            .clip(FintechShapes.chipSmall)
                            .background(badgeColor)
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Text(
                            text = primaryLabel,
                            color = badgeTextColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    Spacer(modifier = Modifier.width(FintechSpacing.compact))

                    IconButton(
                        onClick = onRefresh,
                        modifier = Modifier.size(36.dp)
                    ) {
                        // The spinner replaces the icon inside the same 36.dp button, so the
                        // layout does not shift while loading; the button stays clickable, so
                        // onRefresh can fire again during a load.
                        if (isLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = colors.primary)
                        } else {
                            Icon(Icons.Default.Refresh, contentDescription = null, tint = colors.textTertiary, modifier = Modifier.size(20.dp))
                        }
                    }
                    // The switch-account button reuses the AccountCircle glyph from the avatar and
                    // has no content description, so it is only distinguishable visually by its
                    // position.
                    IconButton(
                        onClick = onSwitchAccount,
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(Icons.Default.AccountCircle, contentDescription = null, tint = colors.textTertiary, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }
    }
}
