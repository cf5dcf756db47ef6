/*
 * Produces button-row content that shows the given letter as 12 sp centered text, for use as the
 * content slot of a button.
 */
package com.norvario.core.features.ocv_game_1

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

    fun SpecialOutlinedButtonContent(letter: String): @Composable RowScope.() -> Unit = {
        Text(text = letter, fontSize = 12.sp, textAlign = TextAlign.Center)
    }
