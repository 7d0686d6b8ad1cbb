/*
 * Holds shared composable pieces for the wallet home screen: a dismiss icon, a QR caption, a
 * PIN-reminder label and a drawn payment QR graphic. Three of them wrap top-level content lambdas
 * in composableLambdaInstance, each with a fixed integer key. The fourth is a plain composable
 * value that takes a ColumnScope. The QR graphic is painted on a Canvas, and brand text is
 * centered over it.
 */
package space.zenlelin.terminal.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import space.zenlelin.terminal.ui.theme.LocalFintechColors

/**
 * Kotlin creates an object once, on first access, so each wrapper is built once and the same
 * instance is reused by every caller and recomposition.
 */
object WalletHomeScreenSingletons {
    /**
     * The content lambdas sit after the object, but they live in the file-level class, which is
     * initialized when this initializer first reads them, so their position in the file does not
     * matter. Passing false makes the lambda untracked, which fits content that is never swapped.
     */
    internal val dismissIcon = composableLambdaInstance(
            1147339247,
            false,
            dismissIconContent)

    /**
     * This one takes an AnimatedVisibilityScope receiver, so it fits as AnimatedVisibility
     * content. It stays a ComposableLambda: a checked cast to Function3 fails, since Kotlin
     * reads the lambda's arity as 2.
     */
    internal val qrCaption = composableLambdaInstance(
            -677355564,
            false,
            qrCaptionContent)

    /**
     * LocalFintechColors.current is read inside the body, so the color comes from the composition
     * that shows the label, not from the moment this singleton is built.
     */
    internal val setPinLabel = composableLambdaInstance(
            1442918616,
            false,
            setPinLabelContent)

    /**
     * Not wrapped like the others, and the ColumnScope argument is ignored. size(220.dp) comes
     * before padding(16.dp), so the Canvas inside gets a 188 dp square.
     */
    internal val paymentQrCode: @Composable (ColumnScope) -> Unit = @Composable
            { it: ColumnScope ->
                Box(
                        modifier = Modifier
                               .size(220.dp)
                               .padding(16.dp),
                        contentAlignment = Alignment.Center
                ) {
                    // Sizes and offsets here are raw pixels, not dp. The corner squares stay 40 px
                    // on any screen while the canvas scales: at density 2 the canvas is 376 px, so
                    // the top-right square starts at x = 336. Later draw calls paint over earlier
                    // ones, so the lines cross over the red circle.
                    Canvas(
                            modifier = Modifier.fillMaxSize(),
                            onDraw = {
                                val w = size.width
                                val h = size.height
                                // Outlined squares in the top-left, top-right and bottom-left corners
                                drawRoundRect(
                                        color = Color(0xff0f172a),
                                        topLeft = Offset(0f, 0f),
                                        size = Size(40f, 40f),
                                        cornerRadius = CornerRadius(8f, 8f),
                                        style = Stroke(width = 6f)
                                )
                                drawRoundRect(
                                        color = Color(0xff0f172a),
                                        topLeft = Offset(w - 40f, 0f),
                                        size = Size(40f, 40f),
                                        cornerRadius = CornerRadius(8f, 8f),
                                        style = Stroke(width = 6f)
                                )
                                drawRoundRect(
                                        color = Color(0xff0f172a),
                                        topLeft = Offset(0f, h - 40f),
                                        size = Size(40f, 40f),
                                        cornerRadius = CornerRadius(8f, 8f),
                                        style = Stroke(width = 6f)
                                )

                                drawCircle(
                                        color = Color(0xffe11d48),
                                        radius = 24f,
                                        center = Offset(w / 2, h / 2)
                                )

                                // Seven evenly spaced horizontal lines
                                repeat(7) { i ->
                                    val y = (i + 1) * (h / 8f)
                                    // Each line runs from x = 50 to w − 50, so it is symmetric.
                                    // With h = 376 the rows fall at 47, 94, … 329 px, leaving a
                                    // gap of h/8 above the first row and below the last.
                                    drawLine(
                                            color = Color(0xff1e293b),
                                            start = Offset(50f, y),
                                            end = Offset(w - 40f - 10f, y),
                                            strokeWidth = 3f
                                    )
                                }
                            }
                    )

                    // This is declared after the Canvas in the same Box, so it is drawn on top.
                    // contentAlignment places it at the same center point as the red circle.
                    Text(
                            text = "Kryz Pay",
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black
                    )
                }
            }
}

/** Dismiss icon for the home notices. */
internal val dismissIconContent: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Dismiss", tint = Color(0xff94a3b8), modifier = Modifier.size(18.dp))
}

/** Caption under the payment QR, shown while the home list is at its top. */
internal val qrCaptionContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text("Scan with any Kryz wallet to pay me", color = Color(0xff475569), fontSize = 11.sp)
}

/** Action label of the PIN reminder. */
internal val setPinLabelContent: @Composable () -> Unit = {
    Text("Set PIN", color = LocalFintechColors.current.warningText, fontWeight = FontWeight.Bold)
}
