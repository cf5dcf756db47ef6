package com.norvario.core.features.ocv_game_1

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

// Lays the content out in a square sized to its larger side, centered
val IndexCircleMeasure: MeasureScope.(Measurable, Constraints) -> MeasureResult = { measurable, constraints ->
    val placeable  = measurable.measure(constraints)
    placeable.run {
        // The square's side is the larger dimension, so 40 wide by 20 tall gives a 40x40 box with
        // the child at (0, 10).
        val newDiameter = max(height, width)
        layout(newDiameter, newDiameter) {
            placeable.placeRelative((newDiameter - width) / 2, (newDiameter - height) / 2)
        }
    }
}
