package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable
import java.time.OffsetDateTime

/**
 * Calendar event. startDate/endDate are epoch seconds; the processed dates are filled by the
 * calendar screen, which also adds header rows (isHeader) between days.
 */
data class OCVCalendarItem(
    @Json(name = "startDate") val startDateRaw: Long? = null,
    @Json(name = "endDate") val endDateRaw: Long? = null,
    var title: String? = null,
    val description: String? = null,
    val address: String = "",
    val type: EventType? = null
) : Serializable {
    @Transient var startDateProcessed: OffsetDateTime? = null
    @Transient var endDateProcessed: OffsetDateTime? = null
    @Transient var isHeader = false

    data class EventType(val category: String?) : Serializable
}
