/*
 * Appends the given letter to the end of the typed guess held in shared Compose state.
 */
package com.norvario.core.features.ocv_game_1

import androidx.compose.runtime.MutableState

    class OnCreateLetterAction(private val currentTypedGuessDelegate: MutableState<String>) : (String) -> Unit {

        override fun invoke(letter: String) {
            currentTypedGuessDelegate.value += letter
        }

    }
