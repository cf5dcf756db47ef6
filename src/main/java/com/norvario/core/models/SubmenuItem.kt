/*
 * Models one submenu entry read from JSON by Moshi: layout, colour hex strings, listed items and
 * an optional nested widget.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * type is the only non-null parameter without a default, so it must be supplied; alignment
 * defaults to "center", scaleType to "fill", and serializing needs widget Serializable when set.
 */
data class SubmenuItem(
    @Json(name = "alignment")
    val alignment   : String = "center",
    @Json(name = "buttonHex")
    val buttonHex     : String?,
    @Json(name = "circleHex")
    val circleHex     : String?,
    @Json(name = "fillHex")
    val fillHex     : String?,
    @Json(name = "items")
    val items       : List<String>?,
    @Json(name = "leftColumn")
    val leftColumn     : String?,
    @Json(name = "rightColumn")
    val rightColumn     : String?,
    @Json(name = "ratio")
    val ratio         : Double?,
    @Json(name = "scaleType")
    val scaleType   : String = "fill",
    @Json(name = "subtype")
    val subtype     : String?,
    @Json(name = "textHex")
    val textHex     : String?,
    @Json(name = "title")
    val title       : String?,
    @Json(name = "type")
    val type        : String,
    @Json(name = "url")
    val url         : String?,
    @Json(name = "widget")
    val widget      : Widget?,

): Serializable
