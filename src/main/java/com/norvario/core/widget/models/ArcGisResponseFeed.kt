package com.norvario.core.widget.models

import java.io.Serializable

// The three ArcGIS answers. Their names are crossed with the endpoints (see ArcGisWidget):
// ZoneResponseFeed carries the forecast cone, ForecastConeResponseFeed the evacuation zone.

data class ZoneResponseFeed(val results: Results?) : Serializable {
    data class Results(val coneValue: Int?) : Serializable
}

data class ForecastConeResponseFeed(val results: Results?) : Serializable {
    data class Results(val evacZone: String?, val address: String?) : Serializable
}

data class EvacuationResponseFeed(val results: Results?) : Serializable {
    data class Results(val evacStatus: EvacStatus?) : Serializable
}

/** "Yes", "Partial" or "No" for each zone letter and for mobile homes. */
data class EvacStatus(
    val a: String?,
    val b: String?,
    val c: String?,
    val d: String?,
    val e: String?,
    val mobileHome: String?
) : Serializable
