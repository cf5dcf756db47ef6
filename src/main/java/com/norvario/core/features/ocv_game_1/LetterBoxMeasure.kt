package com.norvario.core.features.ocv_game_1

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

// Lays the content out in a square sized to its larger side, centered
val LetterBoxMeasure: MeasureScope.(Measurable, Constraints) -> MeasureResult = { measurable, constraints ->
    val placeable  = measurable.measure(constraints)
    placeable.run {
        val newDiameter = max(height, width)
        layout(newDiameter, newDiameter) {
            // Halving floors odd gaps: 41 wide by 20 tall leaves 21 spare rows, so the child sits
            // 10 from the top.
            placeable.placeRelative((newDiameter - width) / 2, (newDiameter - height) / 2)
        }
    }
}
