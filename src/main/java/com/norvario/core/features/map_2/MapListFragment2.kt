/*
 * Shows a map feed's pins as a scrolling list, with a Search & Filter dialog and a Legend dialog
 * built on demand from the feed. The fragment and its dialogs share state through mapFeed: the
 * dialog controls write the search text, checked filters, types, tags, the favorites switch and
 * the user dates straight into it as the user edits them. The Search button turns those choices
 * into string lists, tests every pin in mapPins and stores the matches in mapFeed.filteredPins.
 * The isFiltering flag decides whether the list shows the full set or the filtered set. Tapping a
 * row either runs a manifest feature or opens a detail fragment for that pin.
 */
package com.norvario.core.features.map_2

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapV4Feed
import com.norvario.core.models.PinType
import com.norvario.core.models.parseMapExtra
import com.norvario.core.utility.OCVArgs

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

import org.json.JSONObject

class MapListFragment2 : OCVFragment() {


    /**
     * Guards setUserVisibleHint, which can run before onViewInflated has assigned the lateinit
     * mapFeed; it becomes true only once mapFeed and mapPins are set.
     */
    private var initialized = false

    lateinit var mapFeed: MapV4Feed
    /**
     * Decided once, at inflation, from the feed's user dates. Later edits to those dates in the
     * dialog do not turn date filtering on or off.
     */
    private var useDateFiltering = false

    /**
     * The full, unfiltered pin list. Search results go into mapFeed.filteredPins, so this list is
     * never narrowed and can always restore the full view.
     */
    private var mapPins = listOf<MapPoint>()

    companion object {


        // Stores the OCVArgs under "args" and hands the activity over through setCoordinatorAct
        // before the fragment is attached.
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val f = MapListFragment2()
            f.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args", args)
            f.arguments = b
            return f
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Rebuilds the list whenever the page becomes visible, so it matches the current
        // isFiltering state. It does nothing until onViewInflated has run.
        if (isVisibleToUser && initialized) {
            if (!mapFeed.isFiltering)
                setupRecyclerViewWithPins(mapPins)
            else
                setupRecyclerViewWithPins(mapFeed.filteredPins)
        }
    }


    /**
     * Builds a new adapter on each call, wrapping a Vector copy of the given list and passing it
     * the RecyclerView. The adapter is not kept in a field. Any exception is swallowed, so a
     * failure leaves the list as it was.
     */
    private fun setupRecyclerViewWithPins(mapPins: List<MapPoint>) {
        try {
            val rv = findViewById<RecyclerView>(R.id.map_list)
            rv.layoutManager = LinearLayoutManager(mAct)
            MapAdapter(mAct, rv, Vector(mapPins), R.layout.map_item_v2)
        } catch (ignored: Exception) {
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.map_list2
    }

    /**
     * Uses the same list choice as setUserVisibleHint. It reads mapFeed without the initialized
     * guard, so it relies on onViewInflated having run first.
     */
    override fun onResume() {
        super.onResume()
        if (!mapFeed.isFiltering)
            setupRecyclerViewWithPins(mapPins)
        else
            setupRecyclerViewWithPins(mapFeed.filteredPins)
    }

    override fun onViewInflated() {

        // Resolves the theme's foregroundColor attribute to a packed colour int, used to tint both
        // header icons.
        val typedValue = TypedValue()
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val fgColor = typedValue.data

        val zoom = findViewById<MaterialIconView>(R.id.pin_zoom_button)
        zoom.setColor(fgColor)

        val search = findViewById<MaterialIconView>(R.id.pin_search_button)
        search.setColor(fgColor)

        mAct.updateBGToAppColor(findViewById(R.id.button_container))

        // The feed is read from the "mapFeed" argument. Its points become the full pin set that
        // every search filters.
        mapFeed = arguments.get("mapFeed") as MapV4Feed
        mapPins = mapFeed.points

        initialized = true

        // Date filtering needs both user dates to be non-zero. A start of 100 with an end of 0
        // leaves it off, and the date controls are then hidden.
        if (mapFeed.userStartDate != 0L && mapFeed.userEndDate != 0L)
            useDateFiltering = true

        if (!mapFeed.isFiltering)
            setupRecyclerViewWithPins(mapPins)
        else
            setupRecyclerViewWithPins(mapFeed.filteredPins)

        // Each tap inflates and wires a fresh dialog view. The controls start from mapFeed's
        // current state, so earlier selections carry over between openings.
        search.setOnClickListener { _ ->

            // TODO: clean this up and set the views as fields in the class
            //Create View
            val mapFilterView =
                LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_search, null, false)
                        as ScrollView

            mAct.apply {
                updateBGToAppColor(mapFilterView.findViewById(R.id.searchBar))
                updateBGToAppColor(mapFilterView.findViewById(R.id.map_search_cancel))
                updateBGToAppColor(mapFilterView.findViewById(R.id.map_search_clear))
                updateBGToAppColor(mapFilterView.findViewById(R.id.map_search))
            }

            //Initialize Views
            val searchField = mapFilterView.findViewById<TextView>(R.id.search)
            val countySelect = mapFilterView.findViewById<AppCompatSpinner>(R.id.map_search_county_select)
            val countyContainer = mapFilterView.findViewById<RelativeLayout>(R.id.map_search_county_container)
            val citySelect = mapFilterView.findViewById<AppCompatSpinner>(R.id.map_search_city_select)
            val cityContainer = mapFilterView.findViewById<RelativeLayout>(R.id.map_search_city_container)
            val tagsContainer = mapFilterView.findViewById<RelativeLayout>(R.id.map_search_tags_container)
            val tagsSelect = mapFilterView.findViewById<AppCompatSpinner>(R.id.map_search_tags_select)
            val typeSelect = mapFilterView.findViewById<AppCompatSpinner>(R.id.map_search_type_select)
            val favoritesToggle = mapFilterView.findViewById<SwitchCompat>(R.id.map_search_favorites)
            val dateContainer = mapFilterView.findViewById<RelativeLayout>(R.id.map_search_date_container)
            val startDate = mapFilterView.findViewById<Button>(R.id.map_search_start)
            val endDate = mapFilterView.findViewById<Button>(R.id.map_search_end)
            val clear = mapFilterView.findViewById<Button>(R.id.map_search_clear)
            val cancel = mapFilterView.findViewById<Button>(R.id.map_search_cancel)
            val mapSearch = mapFilterView.findViewById<Button>(R.id.map_search)

            //Hide certain views if there is nothing to show
            if (mapFeed.parsedFilters.isNullOrEmpty()) {
                countyContainer.visibility = View.GONE
            }

            // The city filter is shown only if at least one checked primary filter has secondary
            // filters. If no primary is checked, or none of the checked ones has secondaries, it
            // stays hidden.
            var shouldShowCityFilter = false
            mapFeed.parsedFilters?.forEach { p ->
                if (!p.isChecked) return@forEach
                if (p.secondaryFilters != null) shouldShowCityFilter = true
            }

            cityContainer.visibility = if (shouldShowCityFilter) View.VISIBLE else View.GONE

            if (mapFeed.parsedTags.isNullOrEmpty()) {
                tagsContainer.visibility = View.GONE
            }

            if (!useDateFiltering) {
                dateContainer.visibility = View.GONE
            }

            //Set up UI elements
            searchField.text = mapFeed.searchText
            // Every edit is written into mapFeed.searchText at once. Text typed before Cancel
            // therefore stays in the feed and comes back the next time the dialog opens.
            searchField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    mapFeed.searchText = s.toString()
                }
            })

            // One factory builds the county, type and tag spinners from the feed's filters, types
            // and tags. Its callback rebuilds the city spinner from mapFeed.secondaryFilters and
            // recomputes the city visibility, using the same rule as the initial check.
            val countyFactory = MapFilterSpinnerFactory(mAct).setLayoutId(R.layout.check_spinner_item)
            countyFactory.setFilters(mapFeed.parsedFilters).setTypes(mapFeed.pinTypes).setTags(mapFeed.parsedTags)
                .setListener {
                    val cityFactory = MapFilterSpinnerFactory(mAct).setLayoutId(R.layout.check_spinner_item)
                    citySelect.adapter = cityFactory.setFilters(mapFeed.secondaryFilters).generateFilter()

                    shouldShowCityFilter = false
                    mapFeed.parsedFilters?.forEach { p ->
                        if (!p.isChecked) return@forEach
                        if (p.secondaryFilters != null) shouldShowCityFilter = true
                    }
                    cityContainer.visibility = if (shouldShowCityFilter) View.VISIBLE else View.GONE
                }.also { factory ->
                    countySelect.adapter = factory.generateFilter()
                    typeSelect.adapter = factory.generateType()
                    tagsSelect.adapter = factory.generateTag()
                }

            // The switch reads and writes mapFeed.searchFavoritesOnly directly, so the choice is
            // already stored before Search is pressed.
            favoritesToggle.isChecked = mapFeed.searchFavoritesOnly
            favoritesToggle.setOnCheckedChangeListener { _, isChecked ->
                mapFeed.searchFavoritesOnly = isChecked
            }

            // minDate can be null, false or a Double of epoch seconds. Only the Double case gets a
            // label. For example, 1000.0 becomes an Instant 1000 seconds after the epoch, shown as
            // MM/dd/yyyy in the device zone.
            if (mapFeed.minDate != null && mapFeed.minDate != false) {

                val formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.getDefault())
                val f = OffsetDateTime.ofInstant(Instant.ofEpochSecond(
                    (mapFeed.minDate as Double).toLong()), ZoneId.systemDefault()).format(formatter)
                startDate.text = f
            }

            if (mapFeed.maxDate != null && mapFeed.maxDate != false) {
                val formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.getDefault())
                val f = OffsetDateTime.ofInstant(Instant.ofEpochSecond(
                    (mapFeed.maxDate as Double).toLong()), ZoneId.systemDefault()).format(formatter)
                endDate.text = f
            }

            // The start picker opens on the feed's minimum date when there is one, and otherwise
            // on today.
            startDate.setOnClickListener {
                val myCalendar = Calendar.getInstance()

                //If min date exists show that as the user will not be able to select the date before the min allowed date
                if (mapFeed.minDate != null && mapFeed.minDate is Double) {
                    // Feed dates are in seconds and Calendar works in milliseconds. For example, a
                    // minDate of 1000.0 becomes 1,000,000 ms.
                    myCalendar.timeInMillis = (mapFeed.minDate as Double).toLong() * 1000
                }

                val dateListener =
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        val myCalendar = Calendar.getInstance()
                        // Calendar.getInstance() starts at the current moment, so only the date
                        // changes here. The stored value keeps the current time of day, in epoch
                        // seconds like the feed's dates. monthOfYear is zero-based, the same as Calendar.MONTH.
                        myCalendar.set(year, monthOfYear, dayOfMonth)
                        mapFeed.userStartDate = myCalendar.timeInMillis / 1000
                        startDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(myCalendar.time)
                    }
                // DatePickerDialog and Calendar both number months from zero, so Calendar.MONTH
                // can be passed as is.
                val d = DatePickerDialog(
                    mAct, R.style.DatePickerDialog, dateListener, myCalendar.get(
                        Calendar.YEAR
                    ), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)
                )
                // The opening moment also becomes the earliest selectable day. Without a feed
                // minDate that moment is now, so past days cannot be picked.
                d.datePicker.minDate = myCalendar.timeInMillis
                d.show()
            }

            // Works like the start picker, but uses maxDate and sets the latest selectable day.
            // Without a feed maxDate, nothing after today can be picked.
            endDate.setOnClickListener {
                val myCalendar = Calendar.getInstance()
                //If max date exists show that as the user will not be able to select the date after the max allowed date
                if (mapFeed.maxDate != null && mapFeed.maxDate is Double) {
                    myCalendar.timeInMillis = (mapFeed.maxDate as Double).toLong() * 1000 //Cast timestamp to MS
                }

                val dateListener =
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        val myCalendar = Calendar.getInstance()
                        myCalendar.set(year, monthOfYear, dayOfMonth)
                        mapFeed.userEndDate = myCalendar.timeInMillis / 1000
                        endDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(myCalendar.time)
                    }
                val d = DatePickerDialog(
                    mAct, R.style.DatePickerDialog, dateListener, myCalendar.get(
                        Calendar.YEAR
                    ), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)
                )
                d.datePicker.maxDate = myCalendar.timeInMillis
                d.show()
            }

            // Resets every stored choice: text, every primary and secondary filter, types, tags
            // and favorites. It also sets isFiltering to false so the full list is shown again.
            clear.setOnClickListener {
                mapFeed.isFiltering = false
                searchField.text = ""
                mapFeed.searchText = ""
                mapFeed.parsedFilters?.forEach {
                    it.isChecked = false
                    it.secondaryFilters?.forEach { s ->
                        s.isChecked = false
                    }
                }

                mapFeed.pinTypes?.values?.forEach {
                    it.isChecked = false
                }

                mapFeed.parsedTags?.forEach {
                    it.isChecked = false
                }

                mapFeed.searchFavoritesOnly = false

                // reset user-selected dates
                if (mapFeed.minDate is Boolean) {
                    mapFeed.userStartDate = 0L
                } else {
                    // The user dates go back to the feed limits in seconds. A null limit gives 0L,
                    // the same as the Boolean case above.
                    mapFeed.userStartDate = ((mapFeed.minDate as Double?)?.toLong()) ?: 0L
                }
                if (mapFeed.maxDate is Boolean) {
                    mapFeed.userEndDate = 0L
                } else {
                    mapFeed.userEndDate = ((mapFeed.maxDate as Double?)?.toLong()) ?: 0L
                }

                // After resetting, the full list is shown, the dialog is closed, and then reopened
                // through search.callOnClick so it is rebuilt from the cleared state.
                setupRecyclerViewWithPins(mapPins)
                OCVDialog.dismiss()
                search.callOnClick()
            }

            // Cancel shows the full list and turns filtering off, but keeps every selection stored
            // in mapFeed for the next opening.
            cancel.setOnClickListener {

                setupRecyclerViewWithPins(mapPins)
                mapFeed.isFiltering = false
                OCVDialog.dismiss()
            }

            // Applies the stored choices. Loading is shown for the whole pass, and filteredPins
            // starts empty so results never pile up across searches.
            mapSearch.setOnClickListener {
                mAct.startLoading()
                mapFeed.isFiltering = true

                mapFeed.filteredPins = arrayListOf()

                //Flatten search parameters
                val tags = arrayListOf<String>()
                val types = arrayListOf<String>()
                val primaryFilters = arrayListOf<String>()
                val secondaryFilters = arrayListOf<String>()

                mapFeed.parsedTags?.forEach { t ->
                    if (t.isChecked) tags.add(t.value)
                }

                // Types are collected by title, which is why pinDoesMatchTypes compares against
                // type titles.
                mapFeed.pinTypes?.values?.forEach { t ->
                    if (t.isChecked) types.add(t.title!!)
                }

                // Secondary values are gathered only from checked primaries. A checked city under
                // an unchecked county is therefore ignored.
                mapFeed.parsedFilters?.forEach { f ->
                    if (f.isChecked) {
                        primaryFilters.add(f.value)
                        f.secondaryFilters?.forEach { s ->
                            if (s.isChecked) {
                                secondaryFilters.add(s.value)
                            }
                        }
                    }
                }

                //Test pin against search params
                mapPins.forEach { p ->
                    if (pinDoesMatchSearchParameters(p, mapFeed.searchText, tags, types, primaryFilters, secondaryFilters))
                        // Matches are added in the same order as mapPins, so the filtered list
                        // keeps the feed's order.
                        mapFeed.filteredPins.add(p)
                }

                OCVDialog.dismiss()

                // The filtered list is shown after the dialog is dismissed. It stays in mapFeed so
                // onResume and visibility changes show it again.
                setupRecyclerViewWithPins(mapFeed.filteredPins)
                mAct.stopLoading()
            }

            OCVDialog.createDialog(mAct, "Search & Filter", mapFilterView)
        }

        //Callback for legend button
        zoom.setOnClickListener {
            // TODO: Get the background color from the recycler item and set the adapter view to match.
            val v = LayoutInflater.from(mAct).inflate(R.layout.dialog_layout_map_legend, null, false) as RecyclerView
            v.layoutManager = LinearLayoutManager(mAct)
            // The legend lists every pin type in the feed, each with its title and marker bitmap.
            // It assumes pinTypes is not null.
            val types: MutableCollection<PinType> = mapFeed.pinTypes!!.values
            object : BaseAdapter<LegendViewHolder, PinType>(mAct, v, Vector(types), R.layout.map_legend_item) {
                override fun onBind(holder: LegendViewHolder, item: PinType, position: Int) {
                    val name = holder.name
                    val icon = holder.icon

                    name.text = item.title
                    val pinIcon = item.getMarker(mAct.resources)
                    icon.setImageBitmap(pinIcon)
                }

                override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
                    val view = super.getView(parent)
                    return LegendViewHolder(view)
                }

            }
            OCVDialog.createDialog(mAct, "Legend", v)
        }
    }

    /**
     * A pin must pass every test, and evaluation stops at the first failure. The favorites check
     * comes first, so an unfavorited pin is rejected before any text or list checks run.
     */
    private fun pinDoesMatchSearchParameters(p: MapPoint, text: String, tags: ArrayList<String>, types: ArrayList<String>, primaryFilters: ArrayList<String>, secondaryFilters: ArrayList<String>): Boolean {
        //Early exit if the favorites only filter is set
        if (mapFeed.searchFavoritesOnly && !p.favorited) return false
        return pinDoesMatchSearchText(p, text) && pinDoesMatchTags(p, tags) && pinDoesMatchTypes(p, types) && pinDoesMatchFilters(p, primaryFilters, secondaryFilters) && pinDoesMatchDateRange(p)
    }

    private fun pinDoesMatchSearchText(p: MapPoint, text: String): Boolean {
        if (text.isEmpty()) return true
        // The match is a case-insensitive substring search. For example, "park" matches a title
        // "Central Park". A null subtitle, address or description simply counts as no match.
        return p.title.contains(text, true) || (p.subtitle?.contains(text, true) == true) || (p.address?.contains(text, true) == true) || (p.description?.contains(text, true) == true)
    }

    private fun pinDoesMatchTags(p: MapPoint, tags: ArrayList<String>): Boolean {
        if (tags.isEmpty()) return true
        // One shared tag is enough. When tags are selected, a pin with null tags fails.
        p.tags?.forEach {
            if (tags.contains(it)) return true
        }
        return false
    }

    private fun pinDoesMatchTypes(p: MapPoint, types: ArrayList<String>): Boolean {
        if (types.isEmpty()) return true
        // The selected list holds type titles, so the pin's type key is resolved to its title.
        return types.contains(mapFeed.getPinType(p.pinType).title)
    }

    private fun pinDoesMatchFilters(p: MapPoint, primaryFilters: ArrayList<String>, secondaryFilters: ArrayList<String>): Boolean {
        // With primaries [A, B] and secondaries [X], a pin with A/X passes and a pin with A/Y
        // fails. An empty list on either side accepts every pin on that side.
        val pMatch = primaryFilters.isEmpty() || (primaryFilters.contains(p.filterPrimary))
        val sMatch = secondaryFilters.isEmpty() || (secondaryFilters.contains(p.filterSecondary))
        return pMatch && sMatch
    }

    private fun pinDoesMatchDateRange(p: MapPoint): Boolean {
        if (!useDateFiltering) return true
        // When date filtering is on, pins without both dates are excluded, and so is every pin
        // while either user date is 0.
        if (p.startDate == null || p.endDate == null || mapFeed.userStartDate == 0L || mapFeed.userEndDate == 0L) return false
        // The pin's whole span must lie inside the user range. With a user range of 100..500, a
        // pin spanning 150..400 matches, while one spanning 50..400 or 150..600 does not.
        return p.startDate!! >= mapFeed.userStartDate && p.endDate!! <= mapFeed.userEndDate
    }

    private inner class MapAdapter(
        context: Context,
        recyclerView: RecyclerView,
        pins: Vector<MapPoint>,
        layoutID: Int
    ) : BaseAdapter<MapListViewHolder, MapPoint>(context, recyclerView, pins, layoutID) {

        /**
         * Binds a pin's title, its address when there is one, and the marker for its pin type. It
         * also sets the tap action for the row.
         */
        override fun onBind(holder: MapListViewHolder, item: MapPoint, position: Int) {

            holder.title.text = item.title
            // Visibility is reset first because view holders are reused. A row that hid a blank
            // address would otherwise stay hidden for the next pin.
            holder.address.visibility = View.VISIBLE
            if (item.address.isNullOrBlank())
                holder.address.visibility = View.GONE

            holder.address.text = item.address
            holder.image.setImageBitmap(mapFeed.getPinType(item.pinType).getMarker(mAct.resources))
            holder.itemView.setOnClickListener { v ->

                var type: String? = "page"
                var isDetermined = false
                try {
                    // The extra is passed through JSONObject before parsing. If it is not a JSON
                    // object, the exception is caught and the tap falls through to the detail
                    // screen.
                    val exStr = item.extra.toString()
                    val extraJson = JSONObject(exStr).toString()
                    val parse = parseMapExtra(extraJson)
                    type = parse?.featureID

                    if (type != null)
                        isDetermined = true
                    else
                        type = ""

                } catch (ignored: Exception) {}

                // A pin whose extra names a feature ID runs that feature from the activity's
                // manifest, looked up by that ID.
                if (isDetermined) {
                    val manifest = (mAct as ManifestActivity).getManifest()
                    val runner = ManifestActionRunner.getInstance(mAct)
                    val nextMenu = manifest.features[type]!!
                    runner.runFeature(manifest, nextMenu)
                } else {
                    // Any other pin opens the detail fragment, with the pin passed as "item" and
                    // the whole feed as "map".
                    mAct.fragmentCoordinator.newFragment(MapDetailViewFragment2.newInstance(OCVArgs(Pair("item", item), Pair("map", mapFeed)), mAct))
                }
            }
        }

        override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapListViewHolder {
            val view = super.getView(parent)
            return MapListViewHolder(view)
        }
    }

    /**
     * Holds the title, address and pin icon views of one list row. They are filled in bindViews.
     */
    private inner class MapListViewHolder(view: View) : BaseViewHolder(view) {
        lateinit var title: TextView
        lateinit var address: TextView
        lateinit var image: ImageView

        override fun bindViews() {
            title = findViewById(R.id.map_list_item_title) as TextView
            address = findViewById(R.id.map_list_item_addr) as TextView
            image = findViewById(R.id.map_list_item_pin) as ImageView
        }
    }

    /**
     * Holds the icon and name views of one legend row. They are read from itemView in bindViews.
     */
    inner class LegendViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var icon: ImageView
        lateinit var name: TextView
        override fun bindViews() {
            icon = itemView.findViewById(R.id.legend_pin_icon) as ImageView
            name = itemView.findViewById(R.id.legend_pin_name) as TextView
        }

    }

    /**
     * Left empty; every click in this fragment is handled by its own listener.
     */
    override fun onClick(v: View) {
    }
}
