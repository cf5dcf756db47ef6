/*
 * Moshi-mapped feed holding nullable social items, a digest ID and a reassignable detailButton.
 */
package com.norvario.core.models

import com.squareup.moshi.Json

data class SocialMediaComboFeed(
    @Json(name = "socialItems")
    val socialItems: List<@JvmSuppressWildcards SocialItem>?,
    @Json(name = "digestEID")
    val digestEID: String? = "",
    var detailButton: DetailButton?
)
