/*
 * Reports whether a guessed string equals the letter supplied at construction.
 */
package com.norvario.core.features.ocv_game_1

    class CompareGuessPredicate(private val deconstructedLetter: String) : (String) -> Boolean {

        override fun invoke(it: String) = it == deconstructedLetter

    }
