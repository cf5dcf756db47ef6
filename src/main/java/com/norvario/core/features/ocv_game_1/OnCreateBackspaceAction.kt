/*
 * Removes the last character of the typed guess held in shared Compose state and prints the new
 * guess.
 */
package com.norvario.core.features.ocv_game_1

import androidx.compose.runtime.MutableState

    class OnCreateBackspaceAction(private val currentTypedGuessDelegate: MutableState<String>) : () -> Unit {

        override fun invoke() {
            // Lengths 0 and 1 both end as an empty guess, so an empty guess stays empty; "AB"
            // becomes "A".
            if (currentTypedGuessDelegate.value.length < 2) {
                currentTypedGuessDelegate.value = ""
                println("Current Guess is: ${currentTypedGuessDelegate.value}")
            } else {
                currentTypedGuessDelegate.value = currentTypedGuessDelegate.value.dropLast(1)
                println("Current Guess is: ${currentTypedGuessDelegate.value}")
            }
        }

    }
