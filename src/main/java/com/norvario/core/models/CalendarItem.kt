package com.norvario.core.models

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Google Calendar event row; style 2 marks a day header. */
class CalendarItem : Serializable {
    var htmlLink: String? = null
    var title: String? = null
    var description: String? = null
    var address: String? = null
    var startDate: Date? = null
    var endDate: Date? = null
    var style = 0

    /** @param mode 1 for "yyyy MM dd HH:mm:ss", 2 for "yyyy MM dd" (dashes already replaced by spaces) */
    fun setStartDate(date: String, mode: Int) { startDate = parse(date, mode) }

    fun setEndDate(date: String, mode: Int) { endDate = parse(date, mode) }

    private fun parse(date: String, mode: Int): Date =
        SimpleDateFormat(if (mode == 1) "yyyy MM dd HH:mm:ss" else "yyyy MM dd", Locale.US).parse(date)!!
}
