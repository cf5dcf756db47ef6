/*
 * Holds button and background hex colours plus feature strings; the Kotlin adapter applies the
 * colour defaults when their keys are absent.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ButtonsWidgetFeed(

    @Json(name = "buttonHex")
    val buttonHex: String? = "#FFFFFF",

    @Json(name = "bgHex")
    val bgHex: String? = "#000000",

    @Json(name = "features")
    val features: List<String>?

    ) : Serializable
