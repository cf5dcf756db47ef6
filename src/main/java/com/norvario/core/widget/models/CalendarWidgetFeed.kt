/*
 * Holds the nullable url read from a calendar widget payload.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json
import java.io.Serializable

data class CalendarWidgetFeed(

    @Json(name = "url")
    val url: String?

    ) : Serializable
