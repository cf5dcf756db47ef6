/*
 * Moshi-mapped serializable overlay title with its text size and hex colours for the text and its
 * background; the defaults fill in size and colours when not passed.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class WidgetOverlay (
        @Json(name = "title")
        val title: String?,
        @Json(name = "titleSize")
        val titleSize: Double? = 18.0,
        @Json(name = "titleHex")
        val titleHex: String? = "#FFFFFF",
        @Json(name = "titleBGHex")
        val titleBGHex: String? = "#00FFFFFF"
) : Serializable
