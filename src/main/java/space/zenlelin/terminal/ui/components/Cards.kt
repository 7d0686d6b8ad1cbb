/*
 * Builds the themed card-style composables for a finance screen: a balance card, a round
 * quick-action tile, a tappable transaction row and a section header. Each one reads its colors
 * from FintechTheme.colors and its sizes and shapes from FintechShapes and FintechSpacing, so it
 * draws with whatever theme is current. They share no state. The balance card's visibility is
 * owned by the caller: tapping only calls the callback, and the card changes only when the caller
 * passes a new visible value. The optional slots (action, leadingContent, warning, actionText) add
 * nothing to the layout when they are null.
 */
package space.zenlelin.terminal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.R
import space.zenlelin.terminal.ui.theme.AnimatedAmount
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles
import space.zenlelin.terminal.ui.theme.pressScale

/**
 * Shows a label and eye button in the top row, then the balance or a masked placeholder, then an
 * optional warning and an optional action slot, stacked in that order inside a large rounded
 * bordered surface.
 */
@Composable
fun BalanceCard(
    balance: Double,
    currency: String = "RM",
    visible: Boolean = true,
    onToggleVisibility: () -> Unit,
    modifier: Modifier = Modifier,
    label: String = "Available Balance",
    warning: String? = null,
    action: (@Composable () -> Unit)? = null,
) {
    val colors = FintechTheme.colors
    // The clip is applied before the background and border, so both follow the cardLarge corners.
    // Padding comes last, so the content sits inside the border.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(FintechShapes.cardLarge)
            .background(colors.surface)
            .border(1.dp, colors.border, FintechShapes.cardLarge)
            .padding(FintechSpacing.cardPadding)
    ) {
        Column {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = label,
                        style = FintechTypographyStyles.label.copy(
                            color = colors.textSecondary,
                            fontWeight = FontWeight.Medium,
                        ),
                    )
                }
                // 32dp round button that toggles balance visibility
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable(onClick = onToggleVisibility)
                        .background(colors.surfaceElevated),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon follows the visible flag the caller passed in: visible=true shows
                    // ic_visibility and false shows ic_visibility_off.
                    Icon(
                        painterResource(
                            if (visible) R.drawable.ic_visibility
                            else R.drawable.ic_visibility_off
                        ),
                        "Toggle Balance",
                        Modifier.size(16.dp),
                        tint = colors.textSecondary,
                    )
                }
            }

            Spacer(Modifier.height(FintechSpacing.standard))

            // With visible=true, currency "RM" becomes the prefix "RM " in front of the animated
            // number. With visible=false, the text is "RM ••••••••" with the same eight dots
            // whatever the balance, so its length gives nothing away.
            if (visible) {
                AnimatedAmount(
                    amount = balance,
                    prefix = currency + " ",
                    fontSize = 36,
                    weight = FontWeight.Bold,
                    color = colors.textPrimary,
                )
            } else {
                Text(
                    text = "$currency ••••••••",
                    style = FintechTypographyStyles.balanceLarge.copy(
                        color = colors.textPrimary,
                    ),
                )
            }

            // Both null and an empty string skip the spacer and the text together. The null check
            // also smart-casts warning to String for the Text below.
            if (!warning.isNullOrEmpty()) {
                Spacer(Modifier.height(FintechSpacing.compact))
                Text(
                    text = warning,
                    style = FintechTypographyStyles.metadata.copy(
                        color = colors.warningText,
                        fontWeight = FontWeight.Medium,
                    ),
                )
            }

            // When action is non-null, an lg spacer is placed before the caller's content. When it
            // is null, neither the spacer nor the content is added.
            action?.let {
                Spacer(Modifier.height(FintechSpacing.lg))
                it()
            }
        }
    }
}

/**
 * The iconTint and backgroundColor defaults are read from FintechTheme.colors at composition, so a
 * caller passing nothing gets the current theme's primary and primaryDim.
 */
@Composable
fun QuickActionItem(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconTint: Color = FintechTheme.colors.primary,
    backgroundColor: Color = FintechTheme.colors.primaryDim,
) {
    val colors = FintechTheme.colors
    // Because clickable comes before padding, the tap target includes the compact padding around
    // the circle and label. pressScale sits outside clickable, so it wraps the whole tappable
    // area.
    Column(
        modifier = modifier
            .pressScale()
            .clickable(onClick = onClick)
            .padding(FintechSpacing.compact),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(backgroundColor),
            contentAlignment = Alignment.Center,
        ) {
            // The label text doubles as the icon's content description.
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = iconTint,
            )
        }
        Spacer(Modifier.height(FintechSpacing.compact))
        Text(
            text = label,
            style = FintechTypographyStyles.label.copy(
                color = colors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}

/**
 * Tappable transaction summary. The sign is prefixed here from isIncoming, so amount comes
 * without one.
 */
@Composable
fun TransactionRow(
    payerName: String,
    reference: String,
    amount: String,
    status: String,
    isIncoming: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingContent: (@Composable () -> Unit)? = null,
) {
    val colors = FintechTheme.colors
    // Clipping first keeps the background, border and press feedback inside the card shape.
    // Padding last puts the md inset inside the tappable area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(FintechShapes.card)
            .background(colors.surface)
            .border(1.dp, colors.border, FintechShapes.card)
            .pressScale()
            .clickable(onClick = onClick)
            .padding(FintechSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The component-width spacer is added only when a leading item is present, so the text
        // starts flush when there is none.
        leadingContent?.let {
            it()
            Spacer(Modifier.width(FintechSpacing.component))
        }
        // weight(1f) gives the name and reference column all leftover width, which pushes the
        // amount and status column to the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = payerName,
                style = FintechTypographyStyles.body.copy(
                    color = colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Spacer(Modifier.height(FintechSpacing.xxs))
            Text(
                text = reference,
                style = FintechTypographyStyles.metadata.copy(
                    color = colors.textSecondary,
                ),
            )
        }
        Spacer(Modifier.width(FintechSpacing.standard))
        Column(horizontalAlignment = Alignment.End) {
            // isIncoming=true with amount "50.00" shows "+50.00" in successText. isIncoming=false
            // shows "-50.00" in textPrimary.
            Text(
                text = "${if (isIncoming) "+" else "-"}$amount",
                style = FintechTypographyStyles.transactionAmount.copy(
                    color = if (isIncoming) colors.successText else colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                ),
            )
            Spacer(Modifier.height(FintechSpacing.compact))
            // The raw status string is passed on unchanged to the chip.
            TransactionStatusChip(status)
        }
    }
}

/**
 * Places the title at the start and an optional text button at the end, with SpaceBetween keeping
 * them apart.
 */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val colors = FintechTheme.colors
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = FintechTypographyStyles.sectionHeading.copy(
                color = colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
            ),
        )
        // The button appears only when both a non-empty actionText and a non-null onAction are
        // given. If either is missing, only the title shows. The check also smart-casts both
        // values to non-null for the call.
        if (!actionText.isNullOrEmpty() && onAction != null) {
            FintechTextButton(actionText, onAction)
        }
    }
}
