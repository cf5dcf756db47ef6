/*
 * Serializable holder for a nullable word list and a nullable dictionary.
 */
package com.norvario.core.features.ocv_game_1

import java.io.Serializable

    class WordGameCache : Serializable {
        var words: List<WordGameWord>? = null
        var dictionary: List<List<String>>? = null
    }
