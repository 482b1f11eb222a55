/*
 * Draws a circular send-progress ring over arbitrary content, driven by a SendProgress state. Each
 * recomposition maps the state onto a remembered fraction and success flag. A Canvas then sweeps
 * an arc from the top in proportion to that fraction. When the fraction reaches exactly 1, it also
 * outlines the full circle in the completed or error color. The arc helper and the full-circle
 * outline use the same half-stroke inset, so the two strokes line up.
 */
package com.fenvonix.intershare.views

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.fenvonix.intershare.SendProgress
import com.fenvonix.intershare_sdk.SendProgressState

/**
 * Fixed size of the Canvas; both the arc and the outline are inset to fit inside it.
 */
private val CircularIndicatorDiameter = 70.dp

@Composable
fun AnimatedCircularProgressIndicator(progress: SendProgress, progressIndicatorColor: Color, completedColor: Color, showProgress: Boolean, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val errorColor = Color(0xFFFF3333)
    // Remembered across recompositions, so states that write nothing keep the last fraction, which
    // is 0 on first composition.
    val currentProgress = remember { mutableFloatStateOf(0f) }
    val isSuccessful = remember { mutableStateOf(true) }

    // Connecting, Requesting and any unlisted state leave both remembered values unchanged.
    when (val state = progress.state) {
        SendProgressState.Connecting -> { }
        SendProgressState.Requesting -> { }
        is SendProgressState.Transferring -> {
            // Since maxValue is 1, the fraction maps directly to the sweep; for example, 0.25
            // gives 90 degrees.
            currentProgress.floatValue = state.progress.toFloat()
        }
        SendProgressState.Declined -> {
            currentProgress.floatValue = 1f
            isSuccessful.value = false
        }
        SendProgressState.Cancelled -> {
            currentProgress.floatValue = 1f
            isSuccessful.value = false
        }
        SendProgressState.Finished -> {
            currentProgress.floatValue = 1f
            isSuccessful.value = true
        }
        else -> { }
    }

    val density = LocalDensity.current
    val strokeWidth = 3.dp
    val stroke = with(density) {
        Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
    }

    Box(modifier, contentAlignment = Alignment.Center) {
        content()

        val maxValue = 1f
        val animValue = currentProgress.floatValue / maxValue

        Canvas(
            Modifier
                .progressSemantics(currentProgress.floatValue / maxValue)
                .size(CircularIndicatorDiameter)
        ) {
            // Compose measures angles clockwise from three o'clock, so 270 starts the arc at
            // twelve o'clock.
            val startAngle = 270f
            val sweep = animValue * 360f

            // When showProgress is false, the arc and the outline are both transparent, but the
            // content is still drawn.
            val foregroundIndicatorColor = if (showProgress) progressIndicatorColor else Color.Transparent

            drawCircularProgressIndicator(startAngle, sweep, foregroundIndicatorColor, stroke)

            // Once the progress is complete, outline the whole circle in the result color
            if (currentProgress.floatValue == maxValue) {
                val completeColor = if (!showProgress) {
                    Color.Transparent
                } else {
                    if (isSuccessful.value) {
                        completedColor
                    } else {
                        errorColor
                    }
                }

                // The radius is inset by half the stroke so the stroke stays inside the Canvas; a
                // 70dp canvas with a 3dp stroke gives a radius of 33.5dp.
                drawCircle(
                    color = completeColor,
                    radius = (size.minDimension / 2.0f) - stroke.width / 2,
                    style = stroke,
                )
            }
        }
    }
}

/**
 * Uses size.width for both dimensions, so it relies on a square draw area.
 */
private fun DrawScope.drawCircularProgressIndicator(
    startAngle: Float,
    sweep: Float,
    color: Color,
    stroke: Stroke
) {
    val diameterOffset = stroke.width / 2
    // For a 70dp width and a 3dp stroke, this gives a 67dp square at a 1.5dp offset.
    val arcDimen = size.width - 2 * diameterOffset
    drawArc(
        color,
        startAngle,
        sweep,
        useCenter = false,
        topLeft = Offset(diameterOffset, diameterOffset),
        size = Size(arcDimen, arcDimen),
        style = stroke
    )
}
