package com.norvario.core.models

import com.squareup.moshi.Json

/**
 * model of adsfeed
 * @property delay amount of time between ad rotation
 * @property ratio ratio of banner width to view height in banner card
 * @property ads list of ads the feed will display
 * @property extend to determine if the feed will use the full screen width
 */
data class AdsFeed(
        @field:Json(name = "delay") val delay: Int? = 8,
        @field:Json(name = "ratio") val ratio: Float? = 0.375f,
        @field:Json(name = "ads") val ads: List<Ad>?,
        @field:Json(name = "extend") val extend: Boolean?
)
