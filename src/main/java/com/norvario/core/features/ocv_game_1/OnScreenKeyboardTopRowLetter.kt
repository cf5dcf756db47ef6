/*
 * Adds letter through addLetter while the captured guess is shorter than actualWord and gameState
 * differs from Completed.
 */
package com.norvario.core.features.ocv_game_1

    class OnScreenKeyboardTopRowLetter(private val currentTypedGuess: String, private val actualWord: String, private val gameState: String, private val addLetter: (String) -> Unit, private val letter: String) : () -> Unit {
        override fun invoke() {
            if (currentTypedGuess.length < actualWord.length) {
                if (gameState != "Completed") {
                    addLetter(letter)
                    // The output shows the captured guess, which lacks the letter just passed to
                    // addLetter.
                    System.out.println("Current Guess is: " + currentTypedGuess)
                }
            }
        }
    }
