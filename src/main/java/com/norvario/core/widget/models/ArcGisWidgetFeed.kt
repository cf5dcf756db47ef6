/*
 * Holds the nullable featureID read from an ArcGIS widget payload.
 */
package com.norvario.core.widget.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ArcGisWidgetFeed(

    @Json(name = "featureID")
    val featureID: String?,

    ) : Serializable
