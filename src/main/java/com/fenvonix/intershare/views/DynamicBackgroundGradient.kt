/*
 * Draws a band at the top of the screen, tinted by one of three preset colours. The enum pairs
 * each screen state with its colour, and the composable animates height changes.
 */
package com.fenvonix.intershare.views

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

enum class DynamicBackgroundGradientColors(val color: Color) {
    Start(Color(0xFF5C6BC0)),
    Error(Color(0xFFE53935)),
    Receive(Color(0xFF43A047)),
}

/**
 * A band at the top of the screen that fades from the colour to transparent; height changes are
 * animated.
 */
@Composable
fun DynamicBackgroundGradient(height: Dp, colors: DynamicBackgroundGradientColors) {
    val animatedHeight by animateDpAsState(height, label = "gradientHeight")

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(animatedHeight)
            .background(Brush.verticalGradient(listOf(colors.color.copy(alpha = 0.6f), Color.Transparent)))
    )
}
