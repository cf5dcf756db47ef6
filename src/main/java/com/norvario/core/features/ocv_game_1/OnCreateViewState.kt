package com.norvario.core.features.ocv_game_1

import androidx.compose.runtime.MutableState

    /**
     * Reads and writes of the game's remembered state, for the lambda classes that get the
     * MutableState holders rather than the delegated locals.
     */
    object OnCreateViewState {
        fun readTypedGuess(state: MutableState<String>): String = state.value
        fun writeTypedGuess(state: MutableState<String>, value: String) { state.value = value }
        fun readActualWord(state: MutableState<String>): String = state.value
        fun writeGameState(state: MutableState<String>, value: String) { state.value = value }
        fun readCurrentTry(state: MutableState<Int>): Int = state.value
        fun writeCurrentTry(state: MutableState<Int>, value: Int) { state.value = value }
        fun readTryNum(state: MutableState<Int>): Int = state.value
    }
