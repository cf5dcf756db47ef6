package com.norvario.core.features.ocv_game_1

    /**
     * One scored letter of a submitted guess: green when it sits in the answer's same spot, yellow
     * when the answer has it elsewhere.
     */
    data class GuessClass(val letter: String, val greenFlag: Boolean, val yellowFlag: Boolean)
