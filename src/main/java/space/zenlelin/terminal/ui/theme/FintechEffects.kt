/*
 * Compose building blocks for animated UI feedback: a press-shrink modifier, a counting money
 * label, looping pulse and shimmer effects, a radial glow and a staged payment-success animation.
 * Each keeps its own state in remembered Animatables, animate*AsState values or an infinite
 * transition scoped to its call site, so nothing is shared between them. Motion specs come from
 * FintechMotion for the press scale and the success pop. Only PaymentSuccessAnimation needs a
 * fixed order of steps, run one after another in a single coroutine before it calls back.
 */
package space.zenlelin.terminal.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateValueAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

// ═════════════════════════════════════════════════════════════════════
//  Fintech Effects — press-scale, animated counters, shimmer,
//  pulse dots, radial gradients, and celebration animations
// ═════════════════════════════════════════════════════════════════════

/**
 * Adds a subtle press-scale micro-interaction.
 * The component shrinks to [pressedScale] while pressed, and animates
 * back on release. The modifier itself is clickable with a no-op click.
 */
fun Modifier.pressScale(
    pressedScale: Float = 0.97f,
    enabled: Boolean = true,
): Modifier = composed {
    // Remembered so the same source survives recomposition; it is passed to clickable below, which
    // is what emits the press events that isPressed observes.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // When disabled the target stays 1f, so the element never shrinks even if a press were
    // reported.
    val scale by animateFloatAsState(
        targetValue = if (isPressed && enabled) pressedScale else 1f,
        animationSpec = FintechMotion.spatialFast(),
        label = "pressScale",
    )
    // graphicsLayer scales only the drawing, around its centre by default, so layout size is
    // unchanged and neighbours do not move; at 0.97 a 100dp button draws about 97dp wide.
    this.graphicsLayer {
        scaleX = scale
        scaleY = scale
    }.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = {},
    )
}

/**
 * Animated numeric counter — animates from the current to the target value,
 * shown with [prefix] and two decimals.
 */
@Composable
fun AnimatedAmount(
    amount: Double,
    modifier: Modifier = Modifier,
    prefix: String = "RM ",
    fontSize: Int = 34,
    weight: FontWeight = FontWeight.Black,
    color: Color = MaterialTheme.colorScheme.primary,
) {
    // The value is kept as a Double; only the frames in between pass through a Float, so the
    // amount it settles on keeps its cents.
    val animated by animateValueAsState(
        targetValue = amount,
        typeConverter = TwoWayConverter({ AnimationVector1D(it.toFloat()) }, { it.value.toDouble() }),
        animationSpec = tween(durationMillis = 900, easing = FastOutSlowInEasing),
        label = "animatedAmount",
    )
    // Grouping and decimal marks follow the default locale; with a comma-grouping locale, 1234.5
    // and the default prefix render as "RM 1,234.50".
    Text(
        text = String.format("$prefix%,.2f", animated),
        modifier = modifier,
        style = TextStyle(
            color = color,
            fontSize = fontSize.sp,
            fontWeight = weight,
            fontFamily = FontFamily.Monospace,
        ),
    )
}

// ─────────── Pulse / shimmer / glow ───────────

/**
 * Animated pulse ring around a dot.
 */
@Composable
fun PulsingDot(color: Color, size: Int = 7) {
    // Both values share this transition and the same 1500ms linear spec, so they stay in lockstep:
    // halfway through a cycle the ring is 1.45x the dot at alpha 0.25, and Restart snaps it back
    // to 1x at 0.5.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f, targetValue = 1.9f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "scale",
    )
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.5f, targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "alpha",
    )
    Box(contentAlignment = Alignment.Center) {
        // scale does not change layout size, so the ring grows up to 1.9x past the box bounds
        // while clip and background are scaled with it.
        Box(
            Modifier
                .size(size.dp)
                .scale(scale)
                .clip(CircleShape)
                .background(color.copy(alpha = alpha)),
        )
        // Drawn after the ring so the solid, unscaled dot sits on top.
        Box(
            Modifier
                .size(size.dp)
                .clip(CircleShape)
                .background(color),
        )
    }
}

/**
 * Soft radial glow placed at the top start of the enclosing box.
 */
@Composable
fun BoxScope.RadialGlow(
    color: Color,
    size: Int = 220,
    offsetX: Int = -40,
    offsetY: Int = -40,
) {
    // The gradient centre and radius take pixels, not dp; at density 2 a 220dp box is 440px,
    // giving centre (220, 220) and radius 220, so the glow fades out exactly at the inscribed
    // circle and the corners stay transparent.
    val sizePx = with(LocalDensity.current) { size.dp.toPx() }
    // offset is applied after align, so the box is pushed up and left from the top-start corner,
    // partly outside the parent, without changing layout.
    Box(
        modifier = Modifier
            .size(size.dp)
            .align(Alignment.TopStart)
            .offset(x = offsetX.dp, y = offsetY.dp)
            .background(
                Brush.radialGradient(
                    colors = listOf(color, Color.Transparent),
                    center = Offset(sizePx * 0.5f, sizePx * 0.5f),
                    radius = sizePx * 0.5f,
                )
            ),
    )
}

/**
 * Shimmering skeleton placeholder.
 */
@Composable
fun ShimmerBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    val infiniteTransition = rememberInfiniteTransition(label = "shimmer")
    // Values are raw pixels regardless of box width; the highlight band is 300px wide, so at
    // offset -600 it spans -600 to -300 and lies wholly left of the box.
    val offset by infiniteTransition.animateFloat(
        initialValue = -600f, targetValue = 600f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "offset",
    )
    // Read during composition so the shimmer follows theme changes; the surface, variant, surface
    // stops put the brightest point in the middle of the band, with plain surface on either side.
    val surface = MaterialTheme.colorScheme.surface
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                Brush.linearGradient(
                    colors = listOf(surface, surfaceVariant, surface),
                    start = Offset(offset, 0f),
                    end = Offset(offset + 300f, 0f),
                )
            ),
    )
}

// ─────────── Success animation ───────────

/**
 * Animated checkmark for post-payment celebration. [onComplete] is
 * called once the animation has finished and a short pause has passed.
 */
@Composable
fun PaymentSuccessAnimation(
    amountText: String,
    onComplete: () -> Unit,
) {
    // All three start at 0, so the first frame shows no circles, no check and invisible text.
    val scale = remember { Animatable(0f) }
    val checkProgress = remember { Animatable(0f) }
    val textAlpha = remember { Animatable(0f) }

    // With the Unit key this runs once per entry into composition, and each animateTo suspends
    // until finished, giving pop, check, text, 1400ms pause, then onComplete. If the composable
    // leaves composition the coroutine is cancelled and onComplete is not called; the lambda
    // captured here is the one from the first composition.
    LaunchedEffect(Unit) {
        scale.animateTo(1f, FintechMotion.bouncy())
        checkProgress.animateTo(1f, tween(600, easing = FastOutSlowInEasing))
        textAlpha.animateTo(1f, tween(300))
        delay(1400)
        onComplete()
    }

    Box(
        modifier = Modifier.size(200.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Soft pulse ring
        Box(
            Modifier
                .size(160.dp * scale.value)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
        )
        // Reading scale.value during composition recomposes this Box every frame, so both circles
        // grow together with the pop animation.
        Box(
            Modifier
                .size(110.dp * scale.value)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary),
        )

        Canvas(modifier = Modifier.size(48.dp)) {
            // Points are fractions of the canvas; at 48dp they fall at (8.64, 24.96), (20.16,
            // 36.48) and (40.32, 13.44) dp. With 200px dashes and gaps, a phase of 200 at progress
            // 0 starts the path in a gap, and as progress rises the first progress × 200 px of the
            // path are drawn.
            val path = Path().apply {
                moveTo(size.width * 0.18f, size.height * 0.52f)
                lineTo(size.width * 0.42f, size.height * 0.76f)
                lineTo(size.width * 0.84f, size.height * 0.28f)
            }
            // The dash phase reveals the checkmark stroke as progress goes to 1
            drawPath(
                path = path,
                color = Color.White,
                style = Stroke(
                    width = 4.dp.toPx(),
                    cap = StrokeCap.Round,
                    pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(200f, 200f),
                        (1f - checkProgress.value) * 200f,
                    ),
                ),
            )
        }

        // Alpha is applied in a graphics layer, so fading the label needs no re-layout; it sits
        // 4dp above the bottom of the 200dp box.
        Text(
            amountText,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .offset(y = (-4).dp)
                .graphicsLayer { alpha = textAlpha.value },
            color = MaterialTheme.colorScheme.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
    }
}
