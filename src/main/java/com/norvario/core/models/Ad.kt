package com.norvario.core.models

import com.squareup.moshi.Json

/**
 * ads feed content
 * @property featureItem the ad's featureItem information used for routing; see FeatureObject for more details
 * @property adImageURL the url of the ad's banner image
 */
data class Ad (
        @field:Json(name = "featureItem") val featureItem: FeatureObject,
        @field:Json(name = "adImageURL") val adImageURL: String?
)
