/*
 * Sets the shared game-state value to "Completed" so observers of that state react.
 */
package com.norvario.core.features.ocv_game_1

import androidx.compose.runtime.MutableState

    class OnCreateCompletedAction(private val gameStateDelegate: MutableState<String>) : () -> Unit {

        override fun invoke() {
            gameStateDelegate.value = "Completed"
        }

    }
