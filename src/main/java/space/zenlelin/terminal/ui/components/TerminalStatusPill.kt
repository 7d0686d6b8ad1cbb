/*
 * Works out an engine status from three flags and shows it as a small pill with a coloured dot, a
 * label and, when the pill can be tapped, a rebind hint. The composable gets the status from
 * resolveTerminalStatus and then takes its color, bgDim and label for all styling. One shared
 * infinite transition drives a radar pulse that is drawn around the dot only while the status is
 * online.
 */
package space.zenlelin.terminal.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.ui.theme.FintechShapes
import space.zenlelin.terminal.ui.theme.FintechSpacing
import space.zenlelin.terminal.ui.theme.FintechTypographyStyles

/**
 * The checks run in order, so not listening wins over everything else: isListening false gives
 * OFFLINE even when both permissions are held. Listening with either permission missing gives
 * DEGRADED, and only all three true gives ONLINE.
 */
fun resolveTerminalStatus(
    isListening: Boolean,
    hasPostNotification: Boolean,
    isIgnoringBattery: Boolean
): TerminalEngineStatus {
    return when {
        !isListening -> TerminalEngineStatus.OFFLINE
        !hasPostNotification || !isIgnoringBattery -> TerminalEngineStatus.DEGRADED
        else -> TerminalEngineStatus.ONLINE
    }
}

/**
 * Reusable pill section that shows the current engine status.
 * Clickable only when a handler is given and the status is not online.
 */
@Composable
fun TerminalStatusPill(
    isListening: Boolean,
    hasPostNotification: Boolean,
    isIgnoringBattery: Boolean,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // This is worked out again on each recomposition, with nothing remembered, so the pill always
    // reflects the caller's current flags.
    val status = resolveTerminalStatus(isListening, hasPostNotification, isIgnoringBattery)

    // Both animations below use this transition with the same 1500 ms linear restart spec, so they
    // stay in step. Halfway through, the ring has a radius of 9 dp and an alpha of about 0.43, and
    // it fades to 0 as it reaches 14 dp before starting again at 4 dp.
    val infiniteTransition = rememberInfiniteTransition(label = "radarPulse")
    val pulseRadius by infiniteTransition.animateFloat(
        initialValue = 4f,
        targetValue = 14f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulseRadius"
    )
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.85f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulseAlpha"
    )

    // An online pill ignores taps even when a handler is given, and both the click modifier and
    // the hint text depend on this one flag.
    val isClickable = onClick != null && status != TerminalEngineStatus.ONLINE

    // clip comes before background and clickable so the fill and the touch ripple keep the chip
    // shape. padding comes after clickable so the padded area is part of the tap target.
    Row(
        modifier = modifier
            .clip(FintechShapes.chipSmall)
            .background(status.bgDim)
            .border(1.dp, status.color.copy(alpha = 0.65f), FintechShapes.chipSmall)
            .let { baseModifier ->
                if (isClickable) baseModifier.clickable { onClick?.invoke() } else baseModifier
            }
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Dot container with an expanding ripple pulse
        Box(
            modifier = Modifier
                .size(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The transition keeps running in every state; when the status is not online, only the
            // drawing is skipped.
            if (status == TerminalEngineStatus.ONLINE) {
                // Radar ripple drawing layer
                Canvas(modifier = Modifier.size(16.dp)) {
                    // The radius is given in dp and turned into pixels with the canvas density, so
                    // the ring scales with the 6 dp dot drawn on top of it.
                    drawCircle(
                        color = status.color.copy(alpha = pulseAlpha),
                        radius = pulseRadius.dp.toPx()
                    )
                }
            }

            // Solid status dot
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(status.color)
            )
        }

        Spacer(modifier = Modifier.width(FintechSpacing.compact))

        // tnum asks for tabular figures, so any digits in the label keep equal widths.
        Text(
            text = status.label,
            style = FintechTypographyStyles.label.copy(
                color = status.color,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                fontFeatureSettings = "tnum",
                letterSpacing = 0.8.sp
            )
        )

        // The rebind hint appears exactly when the pill is tappable.
        if (isClickable) {
            Spacer(modifier = Modifier.width(FintechSpacing.compact))
            Text(
                text = "· 1-tap rebind",
                style = FintechTypographyStyles.metadata.copy(
                    color = status.color.copy(alpha = 0.85f),
                    fontSize = 9.sp
                )
            )
        }
    }
}
