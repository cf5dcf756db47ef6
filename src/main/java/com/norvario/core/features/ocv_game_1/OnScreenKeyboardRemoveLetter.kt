/*
 * Forwards a key press straight to removeLetter, with no length or game-state check.
 */
package com.norvario.core.features.ocv_game_1

    class OnScreenKeyboardRemoveLetter(private val removeLetter: () -> Unit) : () -> Unit {
        override fun invoke() {
            removeLetter()
        }
    }
