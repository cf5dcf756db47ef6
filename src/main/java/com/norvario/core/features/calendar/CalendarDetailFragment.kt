/*
 * Fills the calendar detail layout from one OCVCalendarItem. The title is shown as is, and the
 * start and end times are formatted in the device's time zone. The category, address and HTML
 * description go through show(), which hides any of them that is empty.
 */
package com.norvario.core.features.calendar

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OCVCalendarItem
import com.norvario.core.utility.OCVArgs
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** One calendar event ("item"): title, day and times, category, address and description. */
class CalendarDetailFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.calendar_detail_frag
    }

    override fun onViewInflated() {
        val event = arguments["item"] as OCVCalendarItem
        // Locale.US keeps the weekday, month and AM/PM names in English whatever the device
        // language.
        val day = DateTimeFormatter.ofPattern("EEEE, MMMM dd, yyyy", Locale.US)
        val time = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
        // The raw values are read as seconds since the epoch; a null start or end stays null.
        val start = event.startDateRaw?.let { Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()) }
        val end = event.endDateRaw?.let { Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()) }
        findViewById<TextView>(R.id.calendar_detail_title).text = event.title
        // The range uses only the start's day, so an event ending on a later day shows just the
        // end time.
        findViewById<TextView>(R.id.calendar_detail_date).text = when {
            start == null -> ""
            end == null -> start.format(day) + "\n" + start.format(time)
            else -> start.format(day) + "\n" + start.format(time) + " - " + end.format(time)
        }
        show(R.id.calendar_detail_category, event.type?.category)
        show(R.id.calendar_detail_address, event.address)
        show(R.id.calendar_detail_description, event.description?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) })
    }

    private fun show(id: Int, text: CharSequence?) {
        val view = findViewById<TextView>(id)
        view.text = text
        // Null, empty and whitespace-only text all hide the view, so it takes no space in the
        // layout.
        view.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = CalendarDetailFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
