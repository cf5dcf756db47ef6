package com.norvario.core.features.tagalong

import java.io.Serializable
import java.util.Date

/** One position reported during a Tag Along session, with the phone's battery level. */
data class DroppedPin(val lat: Double, val long: Double, val date: Date, val batteryPercent: Int) : Serializable
