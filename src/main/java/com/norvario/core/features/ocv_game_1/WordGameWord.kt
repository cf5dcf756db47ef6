package com.norvario.core.features.ocv_game_1

import com.squareup.moshi.Json
import java.io.Serializable

    /**
     * One answer of the word feed: the word, its definition and part of speech, a "learn more"
     * link, and how many guesses the player gets.
     */
    data class WordGameWord(@Json(name = "word") val word: String,
                            @Json(name = "definition") val definition: String,
                            @Json(name = "learnMore") val learnMore: String,
                            @Json(name = "partOfSpeech") val partOfSpeech: String? = null,
                            @Json(name = "guesses") val guesses: Int) : Serializable
