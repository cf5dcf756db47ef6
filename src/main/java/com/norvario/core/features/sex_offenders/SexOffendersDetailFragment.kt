/*
 * Shows one offender pin in detail: name, status, address, HTML content, an image carousel, the
 * user's distance from the pin and a small fixed map centred on it, plus buttons that open alert
 * pages, a page feed or a tip form in new fragments. onViewInflated reads the pin and the pin
 * list, then calls build once to wire the buttons and bind to fill the views for the current pin.
 * The previous and next containers step through the list, replace pin, and call bind and setupMap
 * again. The fragment forwards its lifecycle to the MapView, and getMapAsync in onResume leads to
 * onMapReady, which stores gMap.
 */
package com.norvario.core.features.sex_offenders

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.components.CarouselView
import com.norvario.core.features.form.FormFragment
import com.norvario.core.features.page.PageFragment
import com.norvario.core.features.webview.WebviewFragment
import com.norvario.core.models.CarouselItem
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

// uses offender_watch_detail_frag.xml layout

class SexOffendersDetailFragment: OCVFragment(), OnMapReadyCallback {
    /**
     * The offender on screen. The previous and next listeners replace it, and the map load
     * callback, the form button and bind all read it when they run.
     */
    private lateinit var pin: OffenderWatchPin
    /**
     * Null until onViewInflated, so lifecycle calls that come earlier do nothing to the map.
     */
    private var map: MapView? = null
    /**
     * Holds the map from the latest onMapReady call. Only there is it assigned.
     */
    private lateinit var gMap: GoogleMap
    private var clusterManager: ClusterManager<OffenderWatchPin>? = null
    /**
     * Set once in build, only when the agency ID and an offender ID with a digit are both present.
     * It decides whether navigation updates the alerts button.
     */
    private var hasOffenderWatch: Boolean = false
    /**
     * Cycled by the previous and next listeners. It must not be empty, since the index is taken
     * modulo its size.
     */
    private lateinit var  pins: ArrayList<OffenderWatchPin>
    /**
     * Each view is looked up on first access, so it must not be touched before the layout is
     * inflated.
     */
    private val offenderWatchImage: ImageView by lazy { findViewById<ImageView>(R.id.offender_watch_detail_button) }
    private val alertsButton: Button by lazy { findViewById<Button>(R.id.offender_id_alerts) }
    private val locationAlertsButton: Button by lazy { findViewById<Button>(R.id.location_based_alerts) }
    private val offenderWatchAppButton: Button by lazy { findViewById<Button>(R.id.safety_app_button) }
    private val submitTipBtn: Button by lazy { findViewById<Button>(R.id.cv_submit_tip1) }
    private val lastOffenderClickableContainer: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.last_container) }
    private val nextOffenderClickableContainer: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.next_container) }
    /**
     * Rewritten on each click of the alerts button with the offender ID current at that moment.
     */
    var offenderIDURL: String = ""
    override fun onResume() {
        super.onResume()
        map?.onResume()
        // This is requested on every resume, so onMapReady runs again each time, resets the map
        // settings and registers a new load callback.
        map?.getMapAsync(this)
    }

    override fun onStart() {
        super.onStart()
        map?.onStart()
    }

    override fun onStop() {
        super.onStop()
        map?.onStop()
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }
    /**
     * Clearing first leaves exactly one marker for the given pin, and the camera jumps without
     * animation to zoom 17 on it.
     */
    private fun setupMap(gMap: GoogleMap, pin: OffenderWatchPin) {

        val position = LatLng(pin.latitude, pin.longitude)
        gMap.clear()
        gMap.addMarker(MarkerOptions().position(position))
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17f))
    }
    /**
     * Gestures are off and the map type is hybrid in every case. The pin is placed only if
     * requestLocationPermissions returns true. Otherwise the map shows no marker.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap
        val coordinator = mAct.permissionCoordinator

        gMap.uiSettings.isAllGesturesEnabled = false
        gMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        if (coordinator.requestLocationPermissions()) {
            gMap.isIndoorEnabled = true
            gMap.isBuildingsEnabled = true
            gMap.isMyLocationEnabled = false
            gMap.uiSettings.isMapToolbarEnabled = false
            gMap.uiSettings.isAllGesturesEnabled = false
            // The callback reads the field pin when the map finishes loading, so it shows the
            // offender chosen by then. A new ClusterManager replaces the stored one on each load.
            gMap.setOnMapLoadedCallback{
                setupMap(gMap, pin)
                clusterManager = ClusterManager<OffenderWatchPin>(mAct, gMap)
            }
        }
    }

    override fun onClick(v: View) {

    }

    override fun onViewInflated()
    {
        // Both arguments must be present and of these types, or the casts throw.
        pin = arguments.get("pin") as OffenderWatchPin
        pins = arguments.get("pins") as ArrayList<OffenderWatchPin>
        // The map is assigned before build, because build calls map?.onCreate.
        map = findViewById(R.id.map_view_small)
        // build wires listeners once. bind fills the per-pin views and is run again after each
        // navigation.
        build()

        bind()

    }

    fun build()
    {
        var signupURL = "https://www.icrimewatch.net/register"
        val formDetailID = arguments.get("formDetailID") as String?
        var offenderIDNumber = 0
        // The default signup URL is replaced only when the argument is present and not empty.
        if (arguments.containsKey("signupURL"))
        {
            if (arguments.get("signupURL") != "")
            signupURL = arguments.get("signupURL") as String
        }
        // When not empty, this must be a String of digits: it is cast at once and parsed with
        // toInt only when the alerts button is clicked.
        val agencyID = arguments.get("agencyID")
        var offenderID = pin.offenderID

        // The OffenderWatch buttons need both IDs, and the offender ID needs a digit.
        // hasOffenderWatch stays false otherwise, so navigation skips the ID recomputation.
        if (agencyID == null || agencyID == "" || offenderID == null || offenderID.none { it.isDigit() })
        {
            offenderWatchImage.visibility = View.GONE
            alertsButton.visibility = View.GONE
            locationAlertsButton.visibility = View.GONE
            offenderWatchAppButton.visibility = View.GONE
        }
        else{
            hasOffenderWatch = true
            // Keeps only the digits and subtracts 1000000, e.g. "OW1001234" gives 1001234 and then
            // 1234. offenderID holds at least one digit here, and must fit an Int, or toInt throws.
            val filtered = offenderID.filter { it.isDigit() }
            offenderIDNumber = filtered.toInt()
            offenderIDNumber -= 1000000
            val agencyIDString = agencyID as String

            // offenderIDNumber is a local of build captured by this lambda. The URL therefore uses
            // the value left by the latest previous or next click, not only the first pin's.
            alertsButton.setOnClickListener {
                offenderIDURL = "https://www.icrimewatch.net/register_offender.php?offid=$offenderIDNumber&AgencyID=${agencyIDString.toInt()}"
                val newFragment = WebviewFragment.newInstance(OCVArgs(Pair("title", "Offender Alerts"),
                    Pair("link", offenderIDURL)),mAct)
                mAct.let {
                    it.fragmentCoordinator.newFragment(newFragment)
            }
        }
        locationAlertsButton.setOnClickListener {
            val newFragment = WebviewFragment.newInstance(OCVArgs(Pair("title", "Location Based Alerts"),
                Pair("link", signupURL)),mAct)
            mAct.let {
                it.fragmentCoordinator.newFragment(newFragment)
            }
        }
        offenderWatchAppButton.setOnClickListener {
            var newFragment = PageFragment.newInstance(OCVArgs(Pair("title", "OffenderWatch Safety App"),
                Pair("feed", "https://cdn.appvendor.example/apps/app00000000/public/page_offenderWatchSafetyApp.json")),mAct)
            mAct?.let {
                it.fragmentCoordinator.newFragment(newFragment)
            }
        }
        }
        // The tip button stays hidden unless a non-empty form ID was given.
        if (formDetailID != null && formDetailID != "")
        {
            this.submitTipBtn.visibility = View.VISIBLE
            mAct.updateBGToAppColor(this.submitTipBtn)
            submitTipBtn.setOnClickListener {
                // pin.name is read at click time, so the autofill value follows the offender shown
                // then.
                val newFragment = FormFragment.newInstance(
                    OCVArgs(
                        Pair("title", "Submission"),
                        Pair("form", formDetailID),
                        Pair("autofillFieldID", arguments.get("formAutofillFieldId")),
                        Pair("autofillFieldValue", pin.name)
                    ), mAct)
                mAct?.let {
                    it.fragmentCoordinator.newFragment(newFragment)
                    }
            }
        }

        // The map is created with no saved state. build runs once from onViewInflated, before the
        // map's onResume.
        map?.onCreate(null)
        lastOffenderClickableContainer.setOnClickListener {
            val size = pins.size
            // Adding size before subtracting keeps the index from going negative. With four pins
            // and the first shown, (0 + 4 - 1) % 4 = 3 wraps to the last. A pin not in the list
            // gives indexOf -1, so with five pins this picks index 3.
            val previousOffender = (pins.indexOf(pin) + size - 1) % pins.size
            pin = pins.get(previousOffender)
            if (hasOffenderWatch) {
                // An offender whose ID is missing or holds no digits has no offender alerts.
                val offenderID = pin?.offenderID?.filter { it.isDigit() }?.toIntOrNull()
                alertsButton.visibility = if (offenderID == null) View.GONE else View.VISIBLE
                // With no usable ID the number becomes 0 - 1000000 = -1000000, but the alerts
                // button is hidden, so no URL is built from it.
                offenderIDNumber = offenderID ?: 0
                offenderIDNumber -= 1000000
            }
            bind()
            // gMap is assigned only in onMapReady. Before that the map is left alone, and its load
            // callback places the pin shown by then.
            if (::gMap.isInitialized) setupMap(gMap, pin)
        }
        nextOffenderClickableContainer.setOnClickListener {
            val size = pins.size
            // With four pins and the last shown, (3 + 4 + 1) % 4 = 0 wraps to the first.
            val nextOffender = (pins.indexOf(pin) + size + 1) % pins.size
            pin = pins.get(nextOffender)
            if (hasOffenderWatch) {
                val offenderID = pin?.offenderID?.filter { it.isDigit() }?.toIntOrNull()
                alertsButton.visibility = if (offenderID == null) View.GONE else View.VISIBLE
                offenderIDNumber = offenderID ?: 0
                offenderIDNumber -= 1000000
            }
            bind()
            if (::gMap.isInitialized) setupMap(gMap, pin)
        }
    }

    /**
     * Fills every per-pin view from pin. Each call attaches a new progress listener to the slider,
     * so the listener holds the current WebView.
     */
    fun bind()
    {
        val subtypes = arguments.get("subtype") as ArrayList<String>?
        val carousel = findViewById<CarouselView>(R.id.offender_caro)
        val carousels = ArrayList<CarouselItem>()
        // The "noImages" subtype hides the carousel. Otherwise it is rebuilt from the current
        // pin's images.
        if (subtypes != null && subtypes.contains("noImages")){
            carousel.visibility = View.GONE
        }else{
            carousel.visibility = View.VISIBLE
            for (i in 0 until pin.images.size){
                // The same image string fills both fields of each item.
                carousels.add(CarouselItem(pin.images[i], pin.images[i]))
            }
            carousel.setList(carousels)
        }
        findViewById<TextView>(R.id.offender_name_tv).text = pin?.name
        findViewById<TextView>(R.id.offender_status_tv).text = pin?.subtitle
        findViewById<TextView>(R.id.offender_address_tv).text = pin?.address
        val webView = findViewById<WebView>(R.id.offender_detail_view)
        // The stored "textSize", defaulting to 14, is shared with the slider below, so the page
        // opens at the size last chosen.
        webView.settings.defaultFontSize = mAct.preferences.getInt("textSize", 14)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // With a null base URL the HTML is taken as it is, so "%" and "#" in it are kept.
        webView.loadDataWithBaseURL(null, pin?.content, "text/html", "utf-8", null)
        mAct.locationCoordinator.getLocation()
        // The distance line is written only when this returns true. If it returns false, the text
        // from the previous pin, if any, stays.
        val permitted = mAct.permissionCoordinator.requestPermissionWithForce(42)
        if (permitted) {

            val latlon = mAct.locationCoordinator.getLatLon()
            latlon?.let { ll ->
                val startLocation = Location("Location")
                // A returned pair must hold both coordinates, or the non-null assertions throw.
                startLocation.latitude = ll.first!!
                startLocation.longitude = ll.second!!
                val endLocation = Location("OffenderLocation")
                endLocation.latitude = pin.latitude
                endLocation.longitude = pin.longitude
                // metres to miles
                val distance = (startLocation.distanceTo(endLocation) * 0.000621371)

                val distanceFormat = String.format("%.2f", distance)
                val distanceText = "Your distance from this location: $distanceFormat miles"
                findViewById<TextView>(R.id.offender_distance_TV).text = distanceText
            } ?: run {
                // Shown when no location is available, on each bind, including each navigation.
                Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
            }
        }
        val seekbar = findViewById<DiscreteSeekBar>(R.id.font_slider)

        // The slider runs from 12 to 36 and starts at the stored size.
        seekbar.min = 12
        seekbar.max = 36
        seekbar.progress = mAct.preferences.getInt("textSize", 14)
        seekbar.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
                webView.settings.defaultFontSize = value
                // Each change resizes the text at once and saves it, so later binds and other
                // detail pages start at this size.
                mAct.preferences.edit().putInt("textSize", value).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {
            }
        })
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_detail_frag
    }

    companion object {
        /**
         * The activity is attached before the fragment is returned. The arguments are stored as
         * one Serializable under "args".
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = SexOffendersDetailFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }
}
