package com.norvario.core.features.tagalong

import java.io.Serializable

/** A Tag Along session: start date and time, id, the pins dropped along it, and whether it is closed. */
data class Trip(
    val date: String,
    val time: String,
    val sessionID: String,
    val pins: List<DroppedPin>,
    val closed: Boolean
) : Serializable
