package com.norvario.core.models

import java.io.Serializable

/** One blood pressure reading: "120/80 mmHg", its date, time and stage. */
data class BloodLogItem(
    val bloodPressure: String,
    val bloodDate: String,
    val bloodTime: String,
    val bloodRate: String
) : Serializable {
    /** One row of the exported CSV (Mercury Measure, Date, Time, Stage). */
    fun toStringCSV() = "$bloodPressure, $bloodDate, $bloodTime, ${bloodRate.replace('\n', ' ')}"
}
