/*
 * Fills a list-widget page with calendar rows. The string payload is parsed into a feed,
 * GCalendarParser is given the feed's url, and each item it returns becomes a row through
 * addWidgetRow. Because the rows are added inside the callback, the list view is looked up there
 * and not at inflation.
 */
package com.norvario.core.widget.views

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.CalendarItem
import com.norvario.core.parsers.GCalendarParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getCalendarFeed
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector

/**
 * Upcoming events of the payload's calendar feed (GCalendarParser rows: day headers, then each
 * day's events with their times and place). Tapping an event opens its calendar page.
 */
class CalendarWidget : OCVFragment() {

    override fun onViewInflated() {
        // A missing payload fails the cast to the non-null String and throws before anything is
        // shown.
        val feed = getCalendarFeed(arguments?.get("payload") as String)
        findViewById<TextView>(R.id.widgetTitle).setText(R.string.widgets_calendar_title)
        GCalendarParser.parse(object : ReturnDelegate<Vector<CalendarItem>> {
            override fun receive(items: Vector<CalendarItem>?) {
                // The page may have been recycled by the pager before the feed arrived.
                val list = view?.findViewById<LinearLayout>(R.id.widgetList) ?: return
                // Start times are formatted as, for example, 14:05 → "2:05 PM", with English AM/PM
                // markers whatever the device locale.
                val time = SimpleDateFormat("h:mm a", Locale.ENGLISH)
                // A null result leaves the list without rows.
                for (item in items ?: return) {
                    // Items with style 2 become bold rows that have only a title and do nothing
                    // when tapped.
                    if (item.style == 2) {
                        list.addWidgetRow(item.title, null, true, null)
                        continue
                    }
                    // Absent parts are dropped before joining: a start of 14:05 with address "Main
                    // Hall" gives "2:05 PM · Main Hall", and neither part gives "", which
                    // addWidgetRow hides.
                    val at = listOfNotNull(item.startDate?.let { time.format(it) }, item.address).joinToString(" · ")
                    // Items without a link show their description and can't be tapped; items with
                    // one show the time and place and open the link.
                    list.addWidgetRow(item.title, if (item.htmlLink == null) item.description else at,
                        false, item.htmlLink?.let { link -> { mAct.transactionCoordinator.openLink(link) } })
                }
            }

            // Failures are ignored, so the page keeps its title and an empty list.
            override fun error(error: String?) {}
        }, feed.url)
    }

    /**
     * This layout supplies the widgetTitle and widgetList views that onViewInflated reads.
     */
    override fun setLayoutID() {
        layoutID = R.layout.list_widget_layout
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = CalendarWidget()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }
}
