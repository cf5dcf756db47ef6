/*
 * Shows a feed of map pins on a Google map, with clustering, search and filtering, a legend,
 * user-dropped pins and a radar image overlay. The feed and its pins come from the fragment
 * arguments in onViewInflated, and the map arrives through getMapAsync in onResume, which calls
 * onMapReady. Every redraw goes through setUpClusterer, which calls addItems to reload the cluster
 * manager and place the camera. The search dialog keeps its choices on mapFeed and writes matches
 * into mapFeed.filteredPins, and isFiltering decides which of the two lists each redraw uses. The
 * camera position is cached on the activity's transaction coordinator while the fragment is hidden
 * and restored when it is shown again.
 */
package com.norvario.core.features.map_2

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapV4Feed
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

import kotlin.jvm.JvmStatic

import net.steamcrafted.materialiconlib.MaterialIconView

import org.json.JSONObject

class MapViewFragment2 : OCVFragment(), OnMapReadyCallback {

	/**
	 * Holds the filter state shared with the search dialog: search text, checked filters, tags and
	 * types, favorites flag, user date range, isFiltering and filteredPins.
	 */
	internal lateinit var mapFeed: MapV4Feed
	/**
	 * Full pin list, always the source for filtering; pins dropped by the user are appended here.
	 */
	internal var mapPins: MutableList<MapPoint> = ArrayList()
	/**
	 * Option flags from the arguments; "userZoom" and "noClustering" change the camera and
	 * clustering behavior.
	 */
	private lateinit var subtypes: ArrayList<String>

	/**
	 * Created once in setUpClusterer and reused, so each redraw only replaces its items and
	 * renderer.
	 */
	private var clusterManager: ClusterManager<MapPoint>? = null
	internal var gMap: GoogleMap? = null
	private var map: MapView? = null
	private var radar: ImageView? = null

	/**
	 * Bounds of the last drawn pins, set in addItems.
	 */
	private var latLngBound: LatLngBounds? = null
	/**
	 * Camera target and zoom restored from the coordinator cache; when both are set, addItems
	 * animates here instead of fitting the pins.
	 */
	private var userTarget: LatLng? = null
	private var userZoom: Float? = null
	/**
	 * True once addItems has drawn pins and set the camera; setUserVisibleHint redraws only while
	 * this holds.
	 */
	private var initialized = false
	/**
	 * Set when the feed arrives with both user dates non-zero; turns on the date-range check and
	 * shows the date controls.
	 */
	private var useDateFiltering = false
	/**
	 * While true, camera changes jump instead of animating.
	 */
	private var firstRun = true
	private var nightMode = false

	override fun onClick(v: View) {}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The arguments must hold an ArrayList of strings under "subtypes", or the cast throws
		// here.
		subtypes = arguments!!.get("subtypes") as ArrayList<String>
		// The fragment instance, with its pins and filter state, is kept across configuration
		// changes.
		retainInstance = true
	}

	override fun onResume() {
		super.onResume()

		map?.onResume()
		// Each resume requests the map again, so onMapReady runs again and restores gMap after
		// onPause cleared it.
		map?.getMapAsync(this)
		// The radar overlay starts fully transparent on every resume.
		radar?.alpha = 0f
	}

	override fun onStart() {
		super.onStart()

		map?.onStart()
	}

	override fun onStop() {
		super.onStop()

		map?.onStop()
		// Blocks setUserVisibleHint from redrawing until addItems has run again.
		initialized = false
	}

	override fun onPause() {
		super.onPause()

		map?.onPause()
		// Cleared so nothing draws on a paused map; the guard in setUserVisibleHint skips redraws
		// until onMapReady sets it again.
		gMap = null
	}

	override fun onDestroy() {
		super.onDestroy()

		map?.onDestroy()
		// Drops the cached camera so a new instance fits the camera to its pins.
		mAct.transactionCoordinator.cache("map", "userTarget", null)
		mAct.transactionCoordinator.cache("map", "userZoom", null)
	}

	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)
		val mTC = mAct.transactionCoordinator

		if (isVisibleToUser) {
			// The camera target is cached as a Pair of latitude and longitude and rebuilt into a
			// LatLng here.
			val cachedLatLng = mTC.load("map", "userTarget") as Pair<Double, Double>?
			if (cachedLatLng != null) {
				userTarget = LatLng(
					cachedLatLng.first,
					cachedLatLng.second
				)
			}
			userZoom = mTC.load("map", "userZoom") as Float?
		}
		else {
			// When hidden, the current camera is saved; with no map both entries are cached as
			// null, which clears any earlier position.
			mTC.cache("map", "userTarget", gMap?.cameraPosition?.target?.let {
				Pair(it.latitude, it.longitude)
			})
			mTC.cache("map", "userZoom", gMap?.cameraPosition?.zoom)
		}

		// Redraws only when the map exists and addItems has already run, so the restored camera is
		// applied through addItems.
		if (isVisibleToUser && initialized && gMap != null && map != null) {
			if(!mapFeed.isFiltering)
				setUpClusterer(gMap!!, mapPins)
			else
				setUpClusterer(gMap!!, mapFeed.filteredPins)
		}
	}

	override fun onMapReady(googleMap: GoogleMap) {
		gMap = googleMap
		gMap!!.apply {
			isIndoorEnabled = true
			isBuildingsEnabled = true
			// The location layer is turned on only when the permission request reports it as
			// granted.
			if (mAct.permissionCoordinator.requestLocationPermissions()) {
				isMyLocationEnabled = true
			}
			// With the "userZoom" option the camera is centred on the device at zoom 15 instead of
			// fitting the pins.
			if (subtypes.contains("userZoom")) {
				mAct.locationCoordinator.getLocation()
				if (mAct.permissionCoordinator.requestPermissionWithForce(42)) {
					if (mAct.locationCoordinator.getLatLon() != null) {
						val first = mAct.locationCoordinator.getLatLon()!!.first!!
						val second = mAct.locationCoordinator.getLatLon()!!.second!!
						mapZoom("userZoom", LatLng(first, second), null)
					}
					else {
						Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
					}
				}
			}
			// Clustering waits until the map has loaded, because fitting the camera to bounds in
			// addItems needs a map that has been laid out.
			setOnMapLoadedCallback {
				if(!mapFeed.isFiltering)
					setUpClusterer(gMap!!, mapPins)
				else
					setUpClusterer(gMap!!, mapFeed.filteredPins)
			}
		}

		finishLoading()
	}

	/**
	 * "userZoom" centres on myLocation at zoom 15 and "default" fits bounds with 100 pixels of
	 * padding; any other value does nothing. The matching argument must be non-null.
	 */
	private fun mapZoom(zoom: String, myLocation: LatLng?, bounds: LatLngBounds?) {
		if (zoom == "userZoom") {
			if (firstRun) {
				gMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation!!, 15f))
			} else {
				gMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation!!, 15f))
			}
		} else if (zoom == "default") {
			if (firstRun) {
				gMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds!!, 100))
			} else {
				gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds!!, 100))
			}
		}
	}

	/**
	 * Opens the manifest feature named by featureID in the pin's extra JSON, or the pin detail
	 * screen when there is none. Any parse error counts as no feature.
	 */
	private fun openDetail(mapMarker: MapPoint) {
		var featureID = ""
		val hasFeature = try {
			val extraObj = parseMapExtra(JSONObject(mapMarker.extra.toString()).toString())
			featureID = extraObj?.featureID ?: ""
			extraObj?.featureID != null
		} catch (e: Exception) {
			false
		}

		if (hasFeature) {
			// The activity must be a ManifestActivity and the feature ID must exist in its
			// manifest, or this throws.
			val manifest = (mAct as ManifestActivity).manifest
			val mAR = ManifestActionRunner.getInstance(mAct)
			val feature = manifest.features[featureID]!!
			mAR.runFeature(manifest, feature)
		} else {
			mAct.fragmentCoordinator.newFragment(
				MapDetailViewFragment2.newInstance(args = OCVArgs(
					android.util.Pair("item", mapMarker),
					android.util.Pair("map", mapFeed)), activity = mAct))
		}
	}

	/**
	 * Reloads the cluster manager with mapMarkers, sets the camera through addItems, then installs
	 * a fresh renderer and click handling. Callers choose mapPins or filteredPins from
	 * mapFeed.isFiltering.
	 */
	internal fun setUpClusterer(gMap: GoogleMap?, mapMarkers: List<MapPoint>) {
		if (clusterManager == null) {
			clusterManager = ClusterManager(mAct, gMap)
		}

		addItems(mapMarkers)

		clusterManager!!.also { manager ->
			val renderer = MapClusterRenderer(mAct, gMap!!, manager, mapFeed)
			// Reads the option list from the arguments again, so a missing list skips the check
			// here.
			val subtypes = arguments!!.get("subtypes") as ArrayList<*>?

			if (subtypes != null && subtypes.contains("noClustering")) {
				renderer.useClustering(false)
			}

			manager.also {
				it.renderer = renderer

				// Returning true consumes cluster taps, so tapping a cluster does nothing.
				it.setOnClusterClickListener { true }

				// Pins the user dropped never open a detail view; the tap is consumed either way.
				it.setOnClusterItemClickListener { point ->
					if (point != null && point.pinType != "userGenerated")
						openDetail(point)
					true
				}

				it.setOnClusterItemInfoWindowClickListener { point ->
					if (point != null && point.pinType != "userGenerated")
						openDetail(point)
				}

				// The map's camera-idle, marker and info-window events go to the manager so it can
				// re-cluster and route clicks to the listeners above.
				gMap.also { gMap ->
					gMap.setOnInfoWindowClickListener(manager)
					gMap.setOnCameraIdleListener(manager)
					gMap.setOnMarkerClickListener(manager)
				}
			}
		}
	}

	/**
	 * Replaces the cluster items with mapMarkers and moves the camera to fit them, or to a fixed
	 * wide view when the list is empty.
	 */
	private fun addItems(mapMarkers: List<MapPoint>) {
		clusterManager?.clearItems()

		val builder = LatLngBounds.Builder()

		if (mapMarkers.isNotEmpty()) {
			var i = 0

			for (mPin in mapMarkers) {
				// A pin is skipped only when both coordinate strings are exactly "0.0"; latitude
				// "0.0" with longitude "12.5" is kept, and so is "0".
				if (mPin.latitude != "0.0" || mPin.longitude != "0.0") {
					builder.include(mPin.position)
					i++

					clusterManager?.addItem(mPin)
				}
			}

			// i counts the pins kept; building bounds with nothing included throws, so the camera
			// is set only when at least one pin was kept.
			if (i > 0 && gMap != null) {
				val bounds = builder.build()

				// With the "userZoom" option onMapReady already placed the camera, so this block
				// is skipped and initialized stays false.
				if (!subtypes.contains("userZoom")) {
					if (userTarget != null && userZoom != null) {
						gMap?.animateCamera(
							CameraUpdateFactory.newLatLngZoom(
								userTarget!!, userZoom!!))
					} else {
						mapZoom("default", null, bounds)
					}
					latLngBound = bounds
					initialized = true
				}
			}
		} else {
			// An empty pin list shows a fixed centre at zoom 3 with a 70 degree tilt.
			val center = LatLng(37.0902, -95.7129)
			val cp = CameraPosition.Builder()
				.target(center)
				.zoom(3f)
				.tilt(70f)
				.build()
			if (firstRun) {
				gMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cp))
			} else {
				gMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cp))
			}
		}
	}


	override fun onViewInflated() {
		Places.initialize(mAct, "YOUR_PLACES_API_KEY")
		Places.createClient(mAct)

		map = findViewById(R.id.map_view_small) as MapView?
		radar = findViewById(R.id.weather_radar_gif) as ImageView?

		mAct.updateBGToAppColor(findViewById(R.id.buttonbar))
		mAct.updateBGToAppColor(findViewById(R.id.weather_transparency_bar))

		// All five toolbar icons take the theme's foregroundColor attribute.
		val mapBtn = findViewById(R.id.layerbutton) as MaterialIconView
		val locationBtn = findViewById(R.id.near_me) as MaterialIconView
		val pinBtn = findViewById(R.id.droppin) as MaterialIconView
		val searchBtn = findViewById(R.id.searchbutton) as MaterialIconView
		val legendBtn = findViewById(R.id.legendbutton) as MaterialIconView

		val typedValue = TypedValue()
		val theme = mAct.theme
		theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
		@ColorInt val color = typedValue.data

		mapBtn.setColor(color)
		locationBtn.setColor(color)
		pinBtn.setColor(color)
		searchBtn.setColor(color)
		legendBtn.setColor(color)

		// The arguments must hold a MapV4Feed under "mapFeed"; the pins and filter state come from
		// it.
		mapFeed = arguments!!.get("mapFeed") as MapV4Feed
		mapPins = mapFeed.points
		// Date filtering needs both user dates to be non-zero when the view is built.
		if (mapFeed.userStartDate != 0L && mapFeed.userEndDate != 0L) {
			useDateFiltering = true
		}

		map?.onCreate(null)
		// A second map callback handles styling and the radar overlay; onMapReady handles the
		// pins.
		map?.getMapAsync { googleMap ->
			if (nightMode) {
				googleMap.setMapStyle(
					MapStyleOptions.loadRawResourceStyle(mAct,
						R.raw.style_json))
			}

			if (mAct.permissionCoordinator.requestPermissionWithForce(41)) {
				googleMap.isMyLocationEnabled = true
			}

			val mapCenter = googleMap.projection.visibleRegion!!.latLngBounds!!.center
			val mapZoom = 12f

			CameraUpdateFactory.newLatLngZoom(mapCenter, mapZoom)

			// Each camera move reloads the radar image for the newly visible bounds.
			googleMap.setOnCameraMoveListener {
				Glide.with(this)
					.load(getRadarUrl(googleMap.projection.visibleRegion!!.latLngBounds!!))
					.into(radar!!)
			}
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, mapZoom))
			Glide.with(this)
				.load(getRadarUrl(googleMap.projection.visibleRegion!!.latLngBounds!!))
				.into(radar!!)
		}

		mapBtn.setOnClickListener {
			// Toggles normal and hybrid; any other map type, or no map, goes back to normal.
			if (gMap != null && gMap!!.mapType == GoogleMap.MAP_TYPE_NORMAL) {
				gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
			} else {
				gMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
			}
		}

		locationBtn.setOnClickListener {
			// A location fix is requested before the permission check, and the coordinator's fix
			// is read only if permission holds.
			mAct.locationCoordinator.getLocation()
			if(mAct.permissionCoordinator.requestPermissionWithForce(42)) {
				if(mAct.locationCoordinator.getLatLon() != null) {
					// The camera moves to the map's own location fix, or to the coordinator's while the
					// map's location layer has none.
					val latLng = gMap?.myLocation?.let { LatLng(it.latitude, it.longitude) }
						?: LatLng(mAct.locationCoordinator.getLatLon()!!.first!!, mAct.locationCoordinator.getLatLon()!!.second!!)
					gMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
				}
				else {
					mAct.displayToast("Couldn't get your location!")
				}
			}
			else {
				mAct.displayToast("Location permissions have not been granted.")
			}
		}

		// Builds the search and filter dialog from the state on mapFeed, so choices from earlier
		// openings are shown again.
		searchBtn.setOnClickListener {
			val inflater = LayoutInflater.from(mAct)

			val view = inflater.inflate(R.layout.dialog_layout_map_search, null, false) as ScrollView

			mAct.updateBGToAppColor(view.findViewById(R.id.searchBar))
			mAct.updateBGToAppColor(view.findViewById(R.id.map_search_cancel))
			mAct.updateBGToAppColor(view.findViewById(R.id.map_search_clear))
			mAct.updateBGToAppColor(view.findViewById(R.id.map_search))

			val searchText = view.findViewById<TextView>(R.id.search)

			val countySelect = view.findViewById<AppCompatSpinner>(R.id.map_search_county_select)
			val countyContainer = view.findViewById<RelativeLayout>(R.id.map_search_county_container)

			val citySelect = view.findViewById<AppCompatSpinner>(R.id.map_search_city_select)
			val cityContainer = view.findViewById<RelativeLayout>(R.id.map_search_city_container)

			val tagContainer = view.findViewById<RelativeLayout>(R.id.map_search_tags_container)
			val tagSelect = view.findViewById<AppCompatSpinner>(R.id.map_search_tags_select)

			val typeSelect = view.findViewById<AppCompatSpinner>(R.id.map_search_type_select)

			val favoritesToggle = view.findViewById<SwitchCompat>(R.id.map_search_favorites)

			val dateRangeContainer = view.findViewById<RelativeLayout>(R.id.map_search_date_container)

			val buttonMinDate: Button = view.findViewById(R.id.map_search_start)
			val buttonMaxDate: Button = view.findViewById(R.id.map_search_end)

			val clearBtn = view.findViewById<Button>(R.id.map_search_clear)
			val cancelBtn = view.findViewById<Button>(R.id.map_search_cancel)
			val filterBtn = view.findViewById<Button>(R.id.map_search)

			// Create filtration tools
			if (mapFeed.parsedFilters.isNullOrEmpty()) {
				countyContainer.visibility = View.GONE
			}

			// The secondary filter control shows only while some checked primary filter has
			// secondary filters.
			cityContainer.visibility =
				if (mapFeed.parsedFilters?.filter { it.isChecked && it.secondaryFilters != null }.isNullOrEmpty()) {
					View.GONE
				} else {
					View.VISIBLE
				}

			if (mapFeed.parsedTags.isNullOrEmpty()) {
				tagContainer.visibility = View.GONE
			}

			if (!useDateFiltering) {
				dateRangeContainer.visibility = View.GONE
			}

			searchText.text = mapFeed.searchText
			// Every keystroke is written to mapFeed, so the text is kept even when the dialog is
			// cancelled.
			searchText.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					mapFeed.searchText = s.toString()
				}

				override fun afterTextChanged(s: Editable?) {}
			})
			// One factory builds the primary filter, type and tag spinners; its listener rebuilds
			// the secondary spinner from mapFeed.secondaryFilters and re-applies the visibility
			// rule above.
			MapFilterSpinnerFactory(mAct)
				.setLayoutId(R.layout.check_spinner_item)
				.setFilters(mapFeed.parsedFilters)
				.setTypes(mapFeed.pinTypes)
				.setTags(mapFeed.parsedTags)
				.setListener {
					citySelect.adapter = MapFilterSpinnerFactory(mAct)
						.setLayoutId(R.layout.check_spinner_item)
						.setFilters(mapFeed.secondaryFilters)
						.generateFilter()
					cityContainer.visibility = if (
						mapFeed.parsedFilters?.filter { it.isChecked && it.secondaryFilters != null }.isNullOrEmpty()) {
						View.GONE
					} else {
						View.VISIBLE
					}
				}
				.also {
					countySelect.adapter = it.generateFilter()
					typeSelect.adapter = it.generateType()
					tagSelect.adapter = it.generateTag()
				}

			favoritesToggle.isChecked = mapFeed.searchFavoritesOnly
			favoritesToggle.setOnCheckedChangeListener { _, isChecked ->
				mapFeed.searchFavoritesOnly = isChecked
			}

			// minDate and maxDate are null, false or a Double of epoch seconds, shown as
			// MM/dd/yyyy in the device's zone.
			if (mapFeed.minDate != null && mapFeed.minDate != false) {
				val fmt = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.getDefault())
				val date = OffsetDateTime
					.ofInstant(Instant.ofEpochSecond((mapFeed.minDate as Double).toLong()), ZoneId.systemDefault())
					.format(fmt)
				buttonMinDate.text = date
			}

			if (mapFeed.maxDate != null && mapFeed.maxDate != false) {
				val fmt = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.getDefault())
				val date = OffsetDateTime
					.ofInstant(Instant.ofEpochSecond((mapFeed.maxDate as Double).toLong()), ZoneId.systemDefault())
					.format(fmt)
				buttonMaxDate.text = date
			}

			buttonMinDate.setOnClickListener {
				val minDateCal = Calendar.getInstance()

				if (mapFeed.minDate is Double) {
					// Feed dates are in seconds; 1000.0 becomes 1,000,000 milliseconds.
					minDateCal.timeInMillis = (mapFeed.minDate as Double).toLong() * 1000
				}

				val minDateDlg = DatePickerDialog(
					mAct,
					R.style.DatePickerDialog,
					{ _, year, month, day ->
						val cal = Calendar.getInstance()
						// Month arrives zero-based from the picker, and set() keeps the current
						// time of day. The stored value is in epoch seconds, like the feed's dates.
						cal.set(year, month, day)
						mapFeed.userStartDate = cal.timeInMillis / 1000
						buttonMinDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(cal.time)
					}, minDateCal[Calendar.YEAR], minDateCal[Calendar.MONTH], minDateCal[Calendar.DAY_OF_MONTH]
				)

				// The start picker opens at the feed's minimum date, or today, and allows no
				// earlier date.
				minDateDlg.datePicker.minDate = minDateCal.timeInMillis
				minDateDlg.show()
			}

			buttonMaxDate.setOnClickListener {
				val maxDateCal = Calendar.getInstance()
				if (mapFeed.maxDate is Double) {
					maxDateCal.timeInMillis = (mapFeed.maxDate as Double).toLong() * 1000
				}

				val maxDateDlg = DatePickerDialog(
					mAct,
					R.style.DatePickerDialog,
					{ _, year, month, day ->
						val cal = Calendar.getInstance()
						cal.set(year, month, day)
						// Stored in epoch seconds, the same as the start date.
						mapFeed.userEndDate = cal.timeInMillis / 1000
						buttonMaxDate.text = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(cal.time)
					}, maxDateCal[Calendar.YEAR], maxDateCal[Calendar.MONTH], maxDateCal[Calendar.DAY_OF_MONTH]
				)

				// The end picker opens at the feed's maximum date, or today, and allows no later
				// date.
				maxDateDlg.datePicker.maxDate = maxDateCal.timeInMillis
				maxDateDlg.show()
			}

			// Resets every choice and restores the user dates to the feed's limits, then redraws
			// all pins and reopens the dialog so it shows the cleared state.
			clearBtn.setOnClickListener {
				mapFeed.isFiltering = false
				searchText.text = ""
				mapFeed.searchText = ""
				mapFeed.parsedFilters?.forEach { filter ->
					filter.isChecked = false
					filter.secondaryFilters?.forEach { secondaryFilter ->
						secondaryFilter.isChecked = false
					}
				}
				mapFeed.pinTypes?.values?.forEach { pinType ->
					pinType.isChecked = false
				}
				mapFeed.parsedTags?.forEach { tag ->
					tag.isChecked = false
				}
				mapFeed.searchFavoritesOnly = false
				// A Boolean or null feed limit resets to 0; with date filtering on, a 0 date makes
				// every pin fail the date check.
				mapFeed.userStartDate = if (mapFeed.minDate is Boolean) {
					0L
				} else {
					(mapFeed.minDate as Double?)?.toLong() ?: 0L
				}
				mapFeed.userEndDate = if (mapFeed.maxDate is Boolean) {
					0L
				} else {
					(mapFeed.maxDate as Double?)?.toLong() ?: 0L
				}

				setUpClusterer(gMap, mapPins)

				OCVDialog.dismiss()
				searchBtn.callOnClick()
			}

			// Ends filtering and redraws all pins but keeps the choices on mapFeed for the next
			// opening.
			cancelBtn.setOnClickListener {
				mapFeed.isFiltering = false
				setUpClusterer(gMap, mapPins)

				OCVDialog.dismiss()
			}

			// Collects the checked values, keeps each pin that passes all checks in a fresh
			// filteredPins list, and draws only those.
			filterBtn.setOnClickListener {
				gMap?.clear()

				mAct.startLoading()
				mapFeed.isFiltering = true
				mapFeed.filteredPins = ArrayList()

				val selectedTags = ArrayList<String>()
				val selectedPinTypes = ArrayList<String>()
				val selectedPrimaryFilters = ArrayList<String>()
				val selectedSecondaryFilters = ArrayList<String>()

				mapFeed.parsedTags?.forEach { tag ->
					if (tag.isChecked) selectedTags.add(tag.value)
				}
				mapFeed.pinTypes?.values?.forEach { pinType ->
					if (pinType.isChecked) selectedPinTypes.add(pinType.title!!)
				}
				mapFeed.parsedFilters?.forEach { filter ->
					if (filter.isChecked) {
						selectedPrimaryFilters.add(filter.value)
						filter.secondaryFilters?.forEach { secondaryFilter ->
							if (secondaryFilter.isChecked) selectedSecondaryFilters.add(secondaryFilter.value)
						}
					}
				}

				// Filtering always starts from the full list, so narrowing and widening both work.
				mapPins.forEach { pin ->
					if (pinDoesMatchSearchParameters(pin, mapFeed.searchText,
							selectedTags, selectedPinTypes, selectedPrimaryFilters, selectedSecondaryFilters)) {
						mapFeed.filteredPins.add(pin)
					}
				}

				setUpClusterer(gMap, mapFeed.filteredPins)

				OCVDialog.dismiss()

				mAct.stopLoading()
			}

			OCVDialog.createDialog(mAct, "Search & Filter", view)
		}

		legendBtn.setOnClickListener {
			val inflater = LayoutInflater.from(mAct)
			val view = inflater.inflate(R.layout.dialog_layout_map_legend, null, false) as RecyclerView

			view.layoutManager = LinearLayoutManager(mAct)

			// The pin types are copied and sorted by their natural order before listing, so the
			// type must be comparable.
			val pins = Vector(mapFeed.pinTypes!!.values)
			pins.sort()

			view.adapter = object : RecyclerView.Adapter<LegendViewHolder>() {
				override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
					val holder = LegendViewHolder(
						LayoutInflater.from(mAct).inflate(R.layout.map_legend_item, parent, false))
					// Views are looked up once per holder, before any bind.
					holder.bindViews()
					return holder
				}

				override fun getItemCount(): Int = pins.size

				override fun onBindViewHolder(holder: LegendViewHolder, position: Int) {
					holder.name.text = pins[position].title
					holder.icon.setImageBitmap(pins[position].getMarker(mAct.resources))
				}
			}

			OCVDialog.createDialog(mAct, "Legend", view)
		}

		gMap?.apply {
			animateCamera(CameraUpdateFactory.newLatLng(projection!!.visibleRegion.latLngBounds.center))
		}

		// Offers three ways to add a "userGenerated" pin: place search, typed coordinates or the
		// camera centre.
		pinBtn.setOnClickListener {

			val inflater = LayoutInflater.from(mAct)
			val view = inflater.inflate(R.layout.dialog_layout_map_drop_pin, null, false) as ScrollView

			val cancelBtn = view.findViewById<Button>(R.id.pin_placement_cancel)
			val manualBtn = view.findViewById<Button>(R.id.pin_placement_manual)
			val locationBtn = view.findViewById<Button>(R.id.pin_placement_location)
			val latlngBtn = view.findViewById<Button>(R.id.pin_placement_latlong)

			// Set colors
			mAct.updateBGToAppColor(cancelBtn)
			mAct.updateBGToAppColor(view.findViewById(R.id.location_input_background))
			mAct.updateBGToAppColor(view.findViewById(R.id.latlng_input_background))

			cancelBtn.setOnClickListener { OCVDialog.dismiss() }

			locationBtn.setOnClickListener { // Drop in a pin using location search
				OCVDialog.dismiss()
				val fields = listOf(Place.Field.LAT_LNG)
				val intent = Autocomplete.IntentBuilder(
					AutocompleteActivityMode.OVERLAY, fields)
					.build(mAct)

				// Set before the autocomplete activity starts and called from onActivityResult.
				// While filtering, the new pin goes only into mapPins and appears once filtering
				// ends or a filter matches it.
				onPlacePicked = { latLng ->
					val point = MapPoint()
					point.setTitleRaw("User Pin")
					point.latitude = java.lang.Double.toString(latLng.latitude)
					point.longitude = java.lang.Double.toString(latLng.longitude)
					point.pinType = "userGenerated"

					mapPins.add(point)
					gMap?.clear()
					if(!mapFeed.isFiltering)
						setUpClusterer(gMap!!, mapPins)
					else
						setUpClusterer(gMap!!, mapFeed.filteredPins)
				}
				// Only LAT_LNG is requested, which is the only place field the callback reads.
				startActivityForResult(intent, 9090)
			}

			latlngBtn.setOnClickListener { // Drop in a pin using latitude/longitude
				val llView = inflater.inflate(R.layout.dialog_drop_pin_latlng, null, false) as ScrollView

				val latSelector = llView.findViewById<EditText>(R.id.drop_pin_lat_selector)
				val longSelector = llView.findViewById<EditText>(R.id.drop_pin_long_selector)
				val llInputContainer = llView.findViewById<LinearLayout>(R.id.latlng_input_container)
				val latlngBtnCancel = llView.findViewById<Button>(R.id.drop_pin_latlng_cancel)
				val latlngBtnDrop = llView.findViewById<Button>(R.id.drop_pin_latlng_drop)

				// Set colors
				mAct.updateBGToAppColor(latlngBtnCancel)
				mAct.updateBGToAppColor(latlngBtnDrop)
				mAct.updateBGToAppColor(llView.findViewById(R.id.latlng_input_background))

				latlngBtnDrop.setOnClickListener {
					// Both fields must be non-empty before any range check.
					if (latSelector.text.toString() != "" && longSelector.text.toString() != "") {
						val point = MapPoint()
						point.setTitleRaw("User Pin")
						point.latitude = latSelector.text.toString()
						point.longitude = longSelector.text.toString()
						point.pinType = "userGenerated"
						// Inclusive ranges, so 90 and -180 are accepted while 90.5 is rejected. Text
						// that is no number, such as "-" or ".", is out of bounds too.
						if ((point.latitude!!.toDoubleOrNull() ?: Double.NaN) in -90.0..90.0 &&
							(point.longitude!!.toDoubleOrNull() ?: Double.NaN) in -180.0..180.0) {
							mapPins.add(point)
							llInputContainer.visibility = View.GONE
							gMap?.clear()
							if(!mapFeed.isFiltering)
								setUpClusterer(gMap!!, mapPins)
							else
								setUpClusterer(gMap!!, mapFeed.filteredPins)
							OCVDialog.dismiss()
						} else {
							mAct.displayToast("Latitude or Longitude out of bounds!")
						}
					} else {
						mAct.displayToast("Fill in the latitude and/or longitude.")
					}
				}

				latlngBtnCancel.setOnClickListener { OCVDialog.dismiss() }
				// The choice dialog is closed before the coordinate dialog opens.
				OCVDialog.dismiss()
				OCVDialog.createDialog(mAct, "Drop Pin by Latitude/Longitude", llView)
			}

			// Puts the map into pin-drop mode using overlay views from the fragment's own layout,
			// not the dialog.
			manualBtn.setOnClickListener {
				OCVDialog.dismiss()

				//animation indicates the map is in manual pin drop mode
				val dropFill = findViewById(R.id.manual_drop_indicator) as ImageView
				val container = findViewById(R.id.manual_pin_drop_container) as LinearLayout
				val cancelBtn = findViewById(R.id.manual_drop_pin_cancel) as Button
				val button = findViewById(R.id.manual_drop_pin_button) as Button

				dropFill.visibility = View.VISIBLE

				val animFadeIn = AnimationUtils.loadAnimation(mAct, R.anim.enter_left)
				val animFadeOut = AnimationUtils.loadAnimation(mAct, R.anim.leave_right)

				container.visibility = View.VISIBLE
				container.startAnimation(animFadeIn)
				container.alpha = 0.7f

				button.setOnClickListener {
					container.startAnimation(animFadeOut)

					dropFill.visibility = View.GONE
					container.visibility = View.GONE

					// The pin lands at the camera's centre target, the point under the on-screen
					// indicator.
					val target = gMap!!.cameraPosition.target
					val point = MapPoint()
					point.setTitleRaw("User Pin")
					point.latitude = java.lang.Double.toString(target.latitude)
					point.longitude = java.lang.Double.toString(target.longitude)
					point.pinType = "userGenerated"

					mapPins.add(point)
					gMap?.clear()

					if(!mapFeed.isFiltering)
						setUpClusterer(gMap!!, mapPins)
					else
						setUpClusterer(gMap!!, mapFeed.filteredPins)
				}

				cancelBtn.setOnClickListener {
					container.startAnimation(animFadeOut)

					dropFill.visibility = View.GONE
					container.visibility = View.GONE
				}
			}

			OCVDialog.createDialog(mAct, "Place a Pin", view)
		}
	}

	/**
	 * Assigned only by the place-search button; until then reading it throws, which
	 * onActivityResult catches.
	 */
	private lateinit var onPlacePicked: (LatLng) -> Unit

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// A cancelled or failed autocomplete adds no pin, and any exception from reading the place
		// (including an unassigned onPlacePicked) is only logged.
		if (resultCode == Activity.RESULT_OK) {
			try {
				val place = Autocomplete.getPlaceFromIntent(data!!)
				onPlacePicked.invoke(place.latLng!!)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	/**
	 * bindViews must run before icon and name are used.
	 */
	inner class LegendViewHolder(itemView: View) : BaseViewHolder(itemView) {
		lateinit var icon: ImageView
		lateinit var name: TextView

		override fun bindViews() {
			icon = itemView.findViewById(R.id.legend_pin_icon)
			name = itemView.findViewById(R.id.legend_pin_name)
		}
	}

	override fun onDestroyOptionsMenu() {
		// Hides this fragment's menu items, also when its view is destroyed.
		setMenuVisibility(false)
	}

	override fun onDestroyView() {
		onDestroyOptionsMenu()
		super.onDestroyView()
	}

	override fun setLayoutID() {
		layoutID = R.layout.map_frag2
	}

	companion object {
		@JvmStatic
		fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
			val fragment = MapViewFragment2()
			fragment.setCoordinatorAct(activity)
			val bundle = Bundle()
			bundle.putSerializable("args", args)
			fragment.arguments = bundle
			return fragment
		}
	}

	/**
	 * Builds the radar image URL from the visible bounds, using northeast as the maximum and
	 * southwest as the minimum. Width and height are a quarter of the map view, so 1080 by 1920
	 * pixels gives 270 by 480.
	 */
	private fun getRadarUrl(bounds: LatLngBounds): String {
		return ("http://radblast.wunderground.com/cgi-bin/radar/WUNIDS_composite?" +
			"maxlat=" + bounds.northeast.latitude +
			"&maxlon=" + bounds.northeast.longitude +
			"&minlat=" + bounds.southwest.latitude +
			"&minlon=" + bounds.southwest.longitude +
			"&rainsnow=1&smooth=1&frame=0&num=10&alpha=0.5&delay=30&cors=1&theext=.gif&nodebug=1&png=0&min=1&noclutter=1&radar_bitmap=1&noclutter_mask=1&brand=wundermap&reproj.automerc=1&" +
			"width=" + (map?.width?.let { it / 4 }) +
			"&height=" + (map?.height?.let { it / 4 }) +
			"&timelabel=1&timelabel.x=10&timelabel.y=20")
	}

	/**
	 * The favorites-only setting is checked first, then every other check must pass; each check
	 * passes when nothing is selected for it.
	 */
	private fun pinDoesMatchSearchParameters(
		pin: MapPoint,
		searchText: String,
		tags: List<String>,
		pinTypes: List<String>, primaryFilters: List<String>, secondaryFilters: List<String>
	): Boolean {
		if (mapFeed.searchFavoritesOnly && !pin.favorited) {
			return false
		}

		return pinDoesMatchSearchText(pin, searchText) &&
			pinDoesMatchTags(pin, tags) &&
			pinDoesMatchTypes(pin, pinTypes) &&
			pinDoesMatchFilters(pin, primaryFilters, secondaryFilters) &&
			pinDoesMatchDateRange(pin)
	}

	/**
	 * Case-insensitive substring search over title, subtitle, address and description, skipping
	 * null fields; "park" matches "Central Park".
	 */
	private fun pinDoesMatchSearchText(pin: MapPoint, searchText: String): Boolean {
		if (searchText.isEmpty()) {
			return true
		}

		listOf(pin.title, pin.subtitle, pin.address, pin.description).forEach {
			if (it != null && it.contains(searchText, ignoreCase = true)) {
				return true
			}
		}
		return false
	}

	/**
	 * Passes when any pin tag is selected; a pin with no tags fails once any tag is selected.
	 */
	private fun pinDoesMatchTags(pin: MapPoint, tags: List<String>): Boolean {
		if (tags.isEmpty()) {
			return true
		}

		pin.tags?.forEach {
			if (tags.contains(it)) {
				return true
			}
		}

		return false
	}

	/**
	 * Compares the title of the pin's resolved type with the selected titles.
	 */
	private fun pinDoesMatchTypes(pin: MapPoint, pinTypes: List<String>): Boolean {
		if (pinTypes.isEmpty()) {
			return true
		}

		return mapFeed.getPinType(pin.pinType).let {
			pinTypes.contains(it.title)
		}
	}

	/**
	 * Primary and secondary selections are checked on their own, so a secondary value matches
	 * whichever primary the pin has.
	 */
	private fun pinDoesMatchFilters(pin: MapPoint, primaryFilters: List<String>, secondaryFilters: List<String>): Boolean {
		val primaryMatch = primaryFilters.isEmpty() || primaryFilters.contains(pin.filterPrimary)
		val secondaryMatch = secondaryFilters.isEmpty() || secondaryFilters.contains(pin.filterSecondary)
		return primaryMatch && secondaryMatch
	}

	/**
	 * With date filtering on, a pin needs both dates and its whole span inside the user range; for
	 * a range of 100 to 200, a pin from 120 to 180 passes and one from 90 to 150 fails.
	 */
	private fun pinDoesMatchDateRange(pin: MapPoint): Boolean {
		if (!useDateFiltering) {
			return true
		}
		if (pin.startDate == null || pin.endDate == null) {
			return false
		}
		if (mapFeed.userStartDate != 0L && mapFeed.userEndDate != 0L) {
			return pin.startDate!! >= mapFeed.userStartDate &&
				pin.endDate!! <= mapFeed.userEndDate
		} else {
			return false
		}
	}
}
