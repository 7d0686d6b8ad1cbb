/*
 * Draws loading placeholders from fixed-size ShimmerBox blocks, laid out in Compose rows and
 * columns and styled with FintechTheme colors, FintechShapes and FintechSpacing.
 * HomeScreenSkeleton stacks one BalanceCardSkeleton, a header row and three TransactionRowSkeleton
 * entries, so the two smaller composables work both alone and as parts of the full screen
 * placeholder. None of the functions hold state. Each call builds the same layout, and only the
 * outer modifier a caller passes in changes its size or placement.
 */
package space.zenlelin.terminal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTheme
import space.zenlelin.terminal.ui.theme.ShimmerBox

/**
 * Placeholder for a large card: a title bar beside a small circle, a tall amount bar, a shorter
 * sub line, then four round actions with labels under them.
 */
@Composable
fun BalanceCardSkeleton(modifier: Modifier = Modifier) {
    val colors = FintechTheme.colors
    // Clip comes before background so the surface fill follows the cardLarge corners. The border
    // reuses that shape, and padding applied last keeps the placeholders inside the border.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(FintechShapes.cardLarge)
            .background(colors.surface)
            .border(1.dp, colors.border, FintechShapes.cardLarge)
            .padding(FintechSpacing.cardPadding),
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ShimmerBox(modifier = Modifier.size(width = 110.dp, height = 16.dp))
                ShimmerBox(modifier = Modifier.size(24.dp), shape = CircleShape)
            }
            Spacer(Modifier.height(FintechSpacing.md))
            ShimmerBox(modifier = Modifier.size(width = 220.dp, height = 40.dp))
            Spacer(Modifier.height(FintechSpacing.standard))
            ShimmerBox(modifier = Modifier.size(width = 150.dp, height = 14.dp))
            Spacer(Modifier.height(FintechSpacing.lg))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Each of the four columns is an icon above a label. SpaceBetween spreads them
                // across the full width, with the first and last columns against the padded edges.
                repeat(4) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        ShimmerBox(modifier = Modifier.size(52.dp), shape = CircleShape)
                        Spacer(Modifier.height(FintechSpacing.compact))
                        ShimmerBox(modifier = Modifier.size(width = 44.dp, height = 12.dp))
                    }
                }
            }
        }
    }
}

/**
 * Placeholder for one list entry: an avatar circle, two text bars, and on the right an amount bar
 * above a chip-shaped bar.
 */
@Composable
fun TransactionRowSkeleton(modifier: Modifier = Modifier) {
    val colors = FintechTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(FintechShapes.card)
            .background(colors.surface)
            .border(1.dp, colors.border, FintechShapes.card)
            .padding(FintechSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ShimmerBox(modifier = Modifier.size(44.dp), shape = CircleShape)
        Spacer(Modifier.width(FintechSpacing.component))
        // weight(1f) gives this column all the width left after the avatar, the spacers and the
        // right column, which pushes the right column to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            ShimmerBox(modifier = Modifier.size(width = 140.dp, height = 16.dp))
            Spacer(Modifier.height(FintechSpacing.compact))
            ShimmerBox(modifier = Modifier.size(width = 90.dp, height = 12.dp))
        }
        Spacer(Modifier.width(FintechSpacing.standard))
        // End alignment right-aligns the 60 dp chip under the wider 75 dp amount bar.
        Column(horizontalAlignment = Alignment.End) {
            ShimmerBox(modifier = Modifier.size(width = 75.dp, height = 18.dp))
            Spacer(Modifier.height(FintechSpacing.compact))
            ShimmerBox(modifier = Modifier.size(width = 60.dp, height = 18.dp), shape = FintechShapes.chip)
        }
    }
}

/**
 * The caller's modifier applies only to the outer column. The nested skeletons get default
 * modifiers and fill the padded width.
 */
@Composable
fun HomeScreenSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = FintechSpacing.screenHorizontal),
    ) {
        Spacer(Modifier.height(FintechSpacing.md))
        BalanceCardSkeleton()
        Spacer(Modifier.height(FintechSpacing.section))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ShimmerBox(modifier = Modifier.size(width = 140.dp, height = 20.dp))
            ShimmerBox(modifier = Modifier.size(width = 50.dp, height = 14.dp))
        }
        Spacer(Modifier.height(FintechSpacing.md))
        // A spacer follows every row, including the third, so the list ends with a trailing gap
        // the size of the component spacing.
        repeat(3) {
            TransactionRowSkeleton()
            Spacer(Modifier.height(FintechSpacing.component))
        }
    }
}
