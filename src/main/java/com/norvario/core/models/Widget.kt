/*
 * Moshi-mapped serializable widget model holding a background hex, delay, ratio, child views and
 * an indicator flag that defaults to true when not passed.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class Widget(
        @Json(name = "bgHex")
        val bgHex: String?,
        @Json(name = "delay")
        val delay: Double?,
        @Json(name = "ratio")
        val ratio: Double?,
        @Json(name = "showIndicators")
        val showIndicators: Boolean = true,
        @Json(name = "views")
        val views: List<WidgetView>?
) : Serializable
