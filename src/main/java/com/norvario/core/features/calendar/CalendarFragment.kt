/*
 * Shows a searchable calendar list: it downloads a JSON feed, parses it into calendar items, sorts
 * them by start day and puts a header row before each new day, then binds the rows to a
 * RecyclerView with sticky headers. Control runs from onViewInflated to parseFeed, then in the
 * network callback on the UI thread through getCalendarFeed and postProcess to bind. The shared
 * state is items, which postProcess fills and which bind, eventClosestToToday and the adapter
 * read, so bind must come after postProcess. Typing in the search field filters the adapter, and
 * tapping an event opens its detail fragment.
 */
package com.norvario.core.features.calendar

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OCVCalendarItem
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView
import java.io.IOException
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Vector
import kotlin.math.abs

class CalendarFragment : OCVFragment() {

    var calendarList: RecyclerView? = null
    /**
     * Header and event rows in display order, replaced as a whole by postProcess; null until a
     * feed has been parsed.
     */
    var items: Vector<OCVCalendarItem>? = null
    private var emptyDataTitle: TextView? = null

    override fun onViewInflated() {
        emptyDataTitle = findViewById(R.id.no_entries)
        val searchBar = findViewById<LinearLayout>(R.id.searchBar)
        (searchBar.findViewById<View>(R.id.searchIcon) as MaterialIconView).setIcon(MaterialDrawableBuilder.IconValue.TABLE_SEARCH)
        searchBar.setBackgroundColor(mAct.navBarColor)
        calendarList = findViewById(R.id.calendar_list)
        parseFeed()
    }

    fun parseFeed() {
        mAct.startLoading()
        // Throws if the fragment has no arguments or no "feed" entry; the value is the request
        // target for the API coordinator.
        val feed = arguments!!["feed"] as String
        mAct.apiCoordinator.GET(feed, object : ReturnDelegate<String> {
            override fun receive(value: String) {
                // Parsing and every view change are posted to the UI thread so the views are only
                // touched there.
                mAct.runOnUiThread {
                    try {
                        val parsedItems = getCalendarFeed(value)
                        postProcess(parsedItems)
                        // A JSON null parses to null, so the !! throws and ends in the catch
                        // below. The empty message replaces the list only when the argument exists
                        // and is not an empty string.
                        if (parsedItems!!.isEmpty() && arguments!!.get("emptyDataTitle") != null
                                && arguments!!.get("emptyDataTitle") != "") {
                            emptyDataTitle!!.text = HtmlCompat.fromHtml(
                                    arguments!!.get("emptyDataTitle") as String, HtmlCompat.FROM_HTML_MODE_LEGACY)
                            calendarList!!.visibility = View.GONE
                            emptyDataTitle!!.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        // Inside this object, error resolves to the delegate's own member below,
                        // not the top-level Kotlin function, so a bad feed pops this fragment and
                        // shows the toast instead of throwing.
                        error("Parsing failed")
                    }
                    // Runs after a failure too; on a first load items is still null, so bind only
                    // stops the loading indicator.
                    bind()
                }
            }

            override fun error(error: String) {
                mAct.fragmentCoordinator.popBackStack(this@CalendarFragment)
                mAct.displayToast("There was an error getting the content. Check your internet connection and make sure your app is up-to-date.")
            }
        }, null, ArrayList(), "")
    }

    fun bind() {
        mAct.stopLoading()
        val searchBar = findViewById<EditText>(R.id.search)
        val calendarList = this.calendarList
        val eventList = this.items
        if (calendarList == null || eventList == null) return
        // The -1 resource id is not used to pick layouts, because instantiateViewHolder chooses
        // them by view type.
        val adapter = EventAdapter(mAct, calendarList, eventList, -1)
        val layoutManager = StickyLayoutManager(context, adapter)
        calendarList.adapter = adapter
        calendarList.layoutManager = layoutManager
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke filters again with the whole current text.
                adapter.filter(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        if (eventList.isNotEmpty()) {
            // Opens the list at the event nearest the current time; indexOf finds that same
            // instance in items.
            calendarList.scrollToPosition(eventList.indexOf(eventClosestToToday))
        }
    }

    /**
     * Starts from the first row. While the current pick has no raw start date, each next row
     * replaces it without a check, so a leading header gives way to the first event. After that,
     * only dated rows strictly nearer now replace it, and ties keep the earlier row. Example: now
     * 1000, events at 400 and 1300 give distances 600 and 300, so 1300 wins. Throws on an empty
     * list, which bind guards against.
     */
    private val eventClosestToToday: OCVCalendarItem
        get() {
            var closest = items!![0]
            for (event in items!!) {
                if (closest.startDateRaw != null) {
                    if (event.startDateRaw == null) continue
                    if (!isEventDateCloser(event, closest)) continue
                }
                closest = event
            }
            return closest
        }

    // Checks if newEvent's start date is closer to now than closestEvent's (start dates are epoch seconds)
    private fun isEventDateCloser(newEvent: OCVCalendarItem, closestEvent: OCVCalendarItem): Boolean {
        // Milliseconds become seconds to match the raw start dates. Events in the past and the
        // future are compared by absolute distance.
        val currentTime = System.currentTimeMillis() / 1000
        return abs(newEvent.startDateRaw!! - currentTime) < abs(closestEvent.startDateRaw!! - currentTime)
    }

    @Throws(IOException::class)
    fun getCalendarFeed(json: String): List<OCVCalendarItem>? {
        val event = Types.newParameterizedType(List::class.java, OCVCalendarItem::class.java)
        // A new Moshi instance with Kotlin reflection support is built on every call.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<List<OCVCalendarItem>> = moshi.adapter(event)
        // Returns null for a JSON null literal and throws on malformed JSON.
        return adapter.fromJson(json)
    }

    fun postProcess(parsedItems: List<OCVCalendarItem>?) {
        parsedItems ?: return
        for (event in parsedItems) {
            // Both raw times are required: a missing start or end throws, and the whole feed then
            // fails in parseFeed.
            event.startDateProcessed = OffsetDateTime.ofInstant(Instant.ofEpochSecond(event.startDateRaw!!), ZoneId.systemDefault())
            event.endDateProcessed = OffsetDateTime.ofInstant(Instant.ofEpochSecond(event.endDateRaw!!), ZoneId.systemDefault())
        }
        val processedItems = ArrayList<OCVCalendarItem>()
        // Stable sort by calendar day only, so events on the same day keep their feed order, not
        // their time order.
        val sortedItems = parsedItems.sortedBy { ocvCalendarItem: OCVCalendarItem -> ocvCalendarItem.startDateProcessed?.toLocalDate() }
        for ((i, event) in sortedItems.withIndex()) {
            val headerDateTime = DateTimeFormatter.ofPattern("EEEE, MMMM dd", Locale.getDefault())
            val formatDate = DateTimeFormatter.ISO_LOCAL_DATE
            val eventDate = event.startDateProcessed?.format(formatDate)
            val lastDate = sortedItems.getOrNull(i - 1)?.startDateProcessed?.format(formatDate)
            // A header goes before the first event and before each event whose ISO date differs
            // from the previous one. Example: events on days A, A, B give header A, e1, e2, header
            // B, e3.
            if (i == 0 || eventDate != lastDate) {
                val header = OCVCalendarItem()
                header.isHeader = true
                event.startDateProcessed?.let {
                    header.title = it.format(headerDateTime)
                    processedItems.add(header)
                }
            }
            processedItems.add(event)
        }
        // Replaces the whole list, so a second call drops the earlier rows.
        items = Vector(processedItems)
    }

    private inner class EventAdapter constructor(context: Context?, host: RecyclerView,
                                                 items: Vector<OCVCalendarItem>, viewResourceId: Int)
        : BaseAdapter<EventHolder, OCVCalendarItem>(context, host, items, viewResourceId),
            StickyHeaderHandler {

        /**
         * The sticky layout manager reads this list to decide which rows stay pinned as headers.
         */
        override fun getAdapterData(): List<*> {
            return items
        }

        override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
            val holder: EventHolder
            // View type EVENT uses the event layout; every other type gets the section header
            // layout and a HeaderHolder.
            if (viewType == EVENT) {
                val view = LayoutInflater.from(mAct).inflate(R.layout.calendar_item, parent, false)
                holder = EventHolder(view)
            } else {
                val view = LayoutInflater.from(mAct).inflate(R.layout.section_header, parent, false)
                holder = HeaderHolder(view)
            }
            return holder
        }

        /**
         * Case-insensitive substring match against title, description, address and then the start
         * month's full name in the device locale. Example: "mar" matches any event whose title
         * contains "Mar" or that starts in March on an English device.
         */
        override fun inFilter(item: OCVCalendarItem, filter: String): Boolean {
            val monthName = DateTimeFormatter.ofPattern("MMMM", Locale.getDefault())
            val month = item.startDateProcessed?.format(monthName)
            val title = item.title
            if (title != null && item.title!!.toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))) return true
            if (item.description != null) {
                if (item.description?.toLowerCase(Locale.ENGLISH)!!.contains(filter.toLowerCase(Locale.ENGLISH))) return true
            }
            return if (item.address.toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))) true else month != null && month.toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))
        }

        override fun onBind(vh: EventHolder?, event: OCVCalendarItem, position: Int) {
            // US locale keeps the AM/PM markers and month abbreviations in English whatever the
            // device language, unlike the headers and the filter.
            val timeTimeOnly = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
            val timeTimeZone = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
            val timeDate = DateTimeFormatter.ofPattern(", MMM dd", Locale.US)
            if (event.isHeader) {
                val header = vh as HeaderHolder
                // The header text uses the "primary" preference color, but a light primary is
                // swapped for dark gray. White is the default when the preference is missing.
                val primary = Color.parseColor(mAct.preferences.getString("primary", "#FFFFFF"))
                if (mAct.isLightColor(primary)) {
                    header.title!!.setTextColor(Color.DKGRAY)
                } else {
                    header.title!!.setTextColor(primary)
                }
                header.title!!.text = event.title
            } else {
                // The ad feed is passed to the detail screen only when extend is set.
                vh!!.itemView.setOnClickListener {
                    mAct.fragmentCoordinator.newFragment(CalendarDetailFragment.newInstance(OCVArgs(
                            SerialPair("title", "Calendar Event"),
                            SerialPair("item", event),
                            SerialPair("adFeed", if (extend) arguments!!["adFeed"] else null),
                            SerialPair("extend", extend)), mAct))
                }
                //format date time
                val tz = TimeZone.getDefault()
                // Daylight or standard abbreviation, as the zone observes at the event's start
                val tzAbbv = tz.getDisplayName(tz.inDaylightTime(Date(event.startDateRaw!! * 1000)), TimeZone.SHORT)
                // Gives start time, end time, zone abbreviation in parentheses, then a comma with
                // the end's short month and day, as in "9:00 AM - 10:30 AM (zone), month day". The
                // start-only form is used only when the end is null.
                val dateTimeString = if (event.endDateProcessed != null) {
                    event.startDateProcessed!!.format(timeTimeOnly) + " - " + event.endDateProcessed!!.format(timeTimeZone) +
                            " (" + tzAbbv + ")" + event.endDateProcessed!!.format(timeDate)
                } else {
                    event.startDateProcessed!!.format(timeTimeOnly)
                }
                //set text view titles
                vh.dateTime!!.text = dateTimeString
                vh.title!!.text = event.title
                //tint the type tag by the event category
                try {
                    val tagBackground = vh.type!!.background
                    // An unknown or missing category gives -1, which as a color int is opaque
                    // white.
                    val color = when (event.type?.category) {
                        "red" -> Color.parseColor("#E8384F")
                        "orange" -> Color.parseColor("#FDAE33")
                        "yellow" -> Color.parseColor("#EECC16")
                        "green" -> Color.parseColor("#62BB35")
                        "blue" -> Color.parseColor("#41788C")
                        "purple" -> Color.parseColor("#7F007F")
                        "pink" -> Color.parseColor("#EA4E9D")
                        "black" -> Color.parseColor("#000000")
                        "brown" -> Color.parseColor("#8B4513")
                        "gray" -> Color.parseColor("#8D9F9B")
                        "white" -> Color.parseColor("#FFFFFF")
                        else -> -1
                    }
                    // SRC_ATOP tints only the drawable's painted pixels, so the tag keeps its
                    // shape.
                    tagBackground.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    vh.type!!.background = tagBackground
                } catch (e: Exception) {
                    // A missing tag view or background ends here, and the tag keeps its current
                    // look.
                    OCVLog.d("OCV - Calendar Bind Error", "Could not buildLayout type color")
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Header rows are told apart only by their isHeader flag.
            return if (items[position]!!.isHeader) HEADER else EVENT
        }
    }

    /**
     * Holds the title, time and category-tag views of an event row.
     */
    private open class EventHolder constructor(itemView: View?) : BaseViewHolder(itemView) {
        open var title: TextView? = null
        var dateTime: AppCompatTextView? = null
        var type: View? = null

        override fun bindViews() {
            title = itemView.findViewById(R.id.event_title)
            // In the header layout these ids are absent, so the lookups leave the two fields null.
            try {
                dateTime = itemView.findViewById(R.id.event_time)
                type = itemView.findViewById(R.id.event_type_bg)
            } catch (ignored: Exception) {
            }
        }
    }

    private class HeaderHolder(itemView: View) : EventHolder(itemView) {
        /**
         * Overrides title with its own backing field. Its initializer and the init block run after
         * the superclass constructor, so the init assignment decides which view the header's title
         * field holds.
         */
        override var title: TextView? = null

        init {
            title = itemView.findViewById(R.id.header_title_tv)
        }
    }

    companion object {
        /**
         * Stores the arguments under the "args" key and links the fragment to its coordinating
         * activity before it is attached.
         */
        fun newInstance(args: OCVArgs?, activity: CoordinatorActivity): BaseFragment {
            val frag = CalendarFragment()
            frag.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.arguments = bundle
            return frag
        }

        /**
         * View type values that getItemViewType returns and instantiateViewHolder reads.
         */
        private const val HEADER = 1
        private const val EVENT = 0
    }

    override fun setLayoutID() {
        // Layout resource inflated for this fragment, which holds the search bar, the list and the
        // empty message.
        layoutID = R.layout.calendar_frag
    }

    override fun onClick(v: View) {

    }
}
