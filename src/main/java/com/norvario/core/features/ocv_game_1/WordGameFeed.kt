/*
 * Feed model read by Moshi: words and dictionary both default to null, so either JSON key may be
 * missing.
 */
package com.norvario.core.features.ocv_game_1

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

    @JsonClass(generateAdapter = true)
    data class WordGameFeed(@Json(name ="words") var words: List<WordGameWord>? = null,
                            @Json(name ="dictionary") var dictionary: Map<String, List<String>>? = null) : Serializable
