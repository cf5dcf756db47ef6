/*
 * Shows a list of offender pins on a Google map with marker clustering, a text search and camera
 * buttons. onViewInflated reads the pins, subtype flags, county pin, agency ID and signup URL from
 * the arguments, wires the buttons and creates the MapView. onResume requests the map, and
 * onMapReady configures it and clusters every pin once the map has loaded. setUpClusterer builds a
 * fresh ClusterManager whose click listeners open SexOffendersDetailFragment, and addItems fills
 * it and aims the camera. The search reruns that path with only the matching pins, while gMap,
 * markers and latLngBound are shared with the button handlers.
 */
package com.norvario.core.features.sex_offenders

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

import java.util.Locale
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

/**
 * Each lifecycle callback is forwarded to the MapView, which a MapView hosted outside a
 * MapFragment needs in order to draw and release its resources.
 */
class SexOffendersMapFragment : OCVFragment(), OnMapReadyCallback {

    private var gMap : GoogleMap? = null
    /**
     * Replaced by a new instance on every setUpClusterer call, so it only ever holds the pins from
     * the latest load or search.
     */
    private var clusterManager : ClusterManager<OffenderWatchPin>? = null
    private var map: MapView? = null
    /**
     * The full pin list from the "pins" argument. The search filters this list rather than the
     * last results, so a new query always starts from every pin, and detail screens opened from a
     * single pin receive a copy of it.
     */
    private var markers : Vector<OffenderWatchPin> =
        Vector()
    private var results : Vector<OffenderWatchPin> =
        Vector()
    /**
     * Set only when arguments exist, yet addItems reads it on its default camera branch; reading
     * it unset throws UninitializedPropertyAccessException, and the same holds for subtypes.
     */
    private lateinit var county: OffenderWatchPin
    /**
     * Replaced by a non-empty "signupURL" argument, then passed to both the detail screen and the
     * overlay dialog.
     */
    private var signupURL : String = "https://www.icrimewatch.net/register"
    private var agencyID : String? = null
    private lateinit var subtypes : ArrayList<String>
    private var ready = false
    /**
     * Bounds of the pins placed by the latest addItems. A load or search that places no pins
     * leaves the earlier value unchanged.
     */
    private var latLngBound: LatLngBounds? = null

    override fun onResume() {
        super.onResume()
        map?.onResume()
        // onMapReady runs after each resume, which restores the gMap that onPause cleared.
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
        // The map reference is dropped while paused; onResume calls getMapAsync again, and
        // onMapReady stores the new instance. Button handlers and the search use gMap?. so taps
        // in between do nothing.
        gMap = null
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }

    /**
     * The lint suppression holds because my-location is enabled only after
     * requestLocationPermissions returns true.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap

        val permissionGranted = mAct.permissionCoordinator.requestLocationPermissions()
        if (permissionGranted) {
            gMap!!.isMyLocationEnabled = true
        }
        gMap!!.isIndoorEnabled = true
        gMap!!.isBuildingsEnabled = true

        gMap!!.uiSettings.isMapToolbarEnabled = false
        // Hidden because the centerMyLoc button provides this action with its own styling.
        gMap!!.uiSettings.isMyLocationButtonEnabled = false

        // Clustering waits for the map to load because addItems may use newLatLngBounds with
        // padding, which fails before the map has been laid out.
        gMap!!.setOnMapLoadedCallback {
            setUpClusterer(gMap!!, markers)
        }
        gMap!!.setOnMapClickListener { }
    }
    /**
     * Clears the cluster items and skips pins at exactly (0.0, 0.0), which are treated as
     * unlocated; a pin at (0.0, 5.0) is still kept. The camera then follows the subtypes: with
     * "userZoom" and location permission it zooms to level 15 on the user. Otherwise "fitZoom"
     * fits all placed pins with 100 px padding, and in every other case it zooms to level 10 on
     * the county pin. For example, with ["fitZoom"] and pins at (30,-90) and (31,-91), the bounds
     * run from (30,-91) to (31,-90).
     */
    private fun addItems(mapMarkers: Vector<OffenderWatchPin>) {
        clusterManager?.clearItems()
        val builder = LatLngBounds.Builder()
        var locatedCount = 0
        for (mapMarker in mapMarkers) {
            if (mapMarker.latitude == 0.0 && mapMarker.longitude == 0.0) {
                continue
            }
            builder.include(mapMarker.position)
            locatedCount++
            results.add(mapMarker)
            clusterManager?.addItem(mapMarker)
        }

        // LatLngBounds.Builder.build throws when no point was included, so the camera and
        // latLngBound are left alone if no pin was placed.
        if (locatedCount > 0 && gMap != null) {
            val bounds = builder.build()
            // If location permission is denied, this falls through to the fitZoom or county
            // branch. If it is granted but the forced request returns false, the camera does not
            // move at all.
            if (subtypes.contains("userZoom") && mAct.permissionCoordinator.requestLocationPermissions()) {
                mAct.locationCoordinator.getLocation()
                val granted = mAct.permissionCoordinator.requestPermissionWithForce(42)
                if (granted) {
                    if (mAct.locationCoordinator.latLon != null) {
                        val myPos = LatLng(
                            mAct.locationCoordinator.latLon.first!!,
                            mAct.locationCoordinator.latLon.second!!
                        )
                        gMap?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                myPos,
                                15f
                            )
                        )
                    } else {
                        Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                if (subtypes.contains("fitZoom")) {
                    gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                } else {
                    val myPos = LatLng(
                        county.latitude,
                        county.longitude
                    )
                    gMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            myPos,
                            10f
                        )
                    )
                }
            }
            // Saved on every branch, so the center-pins button can still fit all pins after a
            // user-location zoom.
            latLngBound = bounds
        }
    }

    /**
     * Clearing the map removes markers drawn by the previous manager. Listeners and the renderer
     * are set before items are added and cluster() is called, so the first render already uses
     * OffenderClusterRenderer. Pointing the map listeners at the new manager means the old manager
     * receives no further events.
     */
    private fun setUpClusterer(gMap : GoogleMap?, mapMarkers: Vector<OffenderWatchPin>) {
        clusterManager = ClusterManager(mAct, gMap)
        gMap?.clear()

        // Opens the detail screen with the tapped pin and the full markers list, not the search
        // matches. Returning true consumes the tap, so the map's default marker behaviour does not
        // run.
        clusterManager?.setOnClusterItemClickListener { pin ->
            mAct.fragmentCoordinator.newFragment(SexOffendersDetailFragment.newInstance(OCVArgs(
                Pair("pin", pin),
                Pair("pins", ArrayList(this.markers)),
                Pair("subtype", this.subtypes),
                Pair("signupURL", this.signupURL),
                Pair("formDetailID", this.arguments.get("formDetailID")),
                Pair("formAutofillFieldId", this.arguments.get("formAutofillFieldId")),
                Pair("agencyID", this.arguments.get("agencyID")),
            ), mAct))
            true
        }

        // For a cluster, the first of its items becomes the shown pin and only that cluster's
        // items are passed as the list.
        clusterManager?.setOnClusterClickListener { cluster ->
            mAct.fragmentCoordinator.newFragment(SexOffendersDetailFragment.newInstance(OCVArgs(
                Pair("pin", ArrayList(cluster.items)[0]),
                Pair("pins", ArrayList(cluster.items)),
                Pair("subtype", this.subtypes),
                Pair("signupURL", this.signupURL),
                Pair("formDetailID", this.arguments.get("formDetailID")),
                Pair("formAutofillFieldId", this.arguments.get("formAutofillFieldId")),
                Pair("agencyID", this.arguments.get("agencyID")),
            ), mAct))
            true
        }

        clusterManager?.renderer = OffenderClusterRenderer(
                this.mAct,
                gMap!!,
                clusterManager!!,
                BitmapFactory.decodeResource(this.mAct.resources, R.drawable.pin),
                "CLUSTER"
        )
        gMap!!.setOnInfoWindowClickListener(clusterManager)
        gMap.setOnCameraIdleListener(clusterManager)
        gMap.setOnMarkerClickListener(clusterManager)
        this.addItems(mapMarkers)

        // cluster() forces the first render once items are added.
        clusterManager!!.cluster()
        ready = true
    }

    override fun onViewInflated() {
        // The theme's foregroundColor is resolved once and used to tint the three map buttons.
        val typedValue = TypedValue()
        val theme: Resources.Theme = mAct.getTheme()
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val colorAttr: Int = typedValue.data
        map = findViewById(R.id.map_view)
        val layersBtn = findViewById<MaterialIconView>(R.id.layers_button)
        val centerPinsBtn = findViewById<ImageButton>(R.id.center_pins_button)
        val centerMyLoc = findViewById<MaterialIconView>(R.id.center_me_button)
        val buttonContainer: RelativeLayout = findViewById<RelativeLayout>(R.id.button_container)
        val searchBox = findViewById<EditText>(R.id.offender_search)
        val overlayBtn = findViewById<ImageButton>(R.id.offender_watch_overlay_button)

        mAct.updateBGToAppColor(findViewById(R.id.searchBar))
        mAct.updateBGToAppColor(buttonContainer)
        layersBtn.setColor(colorAttr)
        centerPinsBtn.setColorFilter(
            PorterDuffColorFilter(
            colorAttr,
            PorterDuff.Mode.SRC_ATOP
        ))
        centerMyLoc.setColor(colorAttr)

        // The casts are unchecked, so a missing "pins", "subtype" or "county" entry, or one of
        // another type, throws here.
        if (arguments != null) {
            markers = arguments.get("pins") as Vector<OffenderWatchPin>
            subtypes = arguments.get("subtype") as ArrayList<String>
            county = arguments.get("county") as OffenderWatchPin
            // The overlay button below is shown only when a non-empty agency ID arrived.
            if (arguments.get("agencyID") != null && arguments.get("agencyID") != "") {
                agencyID = arguments.get("agencyID") as String
            }
            if (arguments.containsKey("signupURL") && arguments.get("signupURL") != "") {
                signupURL = arguments.get("signupURL") as String
            }
        }

        if (agencyID == null || agencyID == "") {
            overlayBtn.visibility = View.GONE
        } else {
            overlayBtn.visibility = View.VISIBLE
        }

        // The MapView is created with no saved state, so its camera and map type are not restored
        // when the view is recreated. This call must come before the getMapAsync in onResume.
        map?.onCreate(null)
        // Cycles normal to hybrid to satellite and back to normal. Terrain or a missing map also
        // maps to satellite, but with no map the assignment is skipped.
        layersBtn.setOnClickListener {
            val currentMapType = gMap?.mapType
            if (currentMapType == GoogleMap.MAP_TYPE_SATELLITE) {
                gMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
            } else if (currentMapType == GoogleMap.MAP_TYPE_NORMAL) {
                gMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
            } else {
                gMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
        }
        // Nothing happens until a load has placed at least one pin.
        centerPinsBtn.setOnClickListener {
            val bounds = latLngBound
            if (bounds != null) {
                gMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            }
        }
        // Unlike the userZoom path in addItems, this keeps the current zoom and only moves the
        // centre.
        centerMyLoc.setOnClickListener {
            mAct.locationCoordinator.getLocation()
            val granted = mAct.permissionCoordinator.requestPermissionWithForce(42)
            if (granted) {
                if (mAct.locationCoordinator.latLon != null) {
                    val myPos = LatLng(
                        mAct.locationCoordinator.latLon.first!!,
                        mAct.locationCoordinator.latLon.second!!
                    )
                    gMap?.animateCamera(CameraUpdateFactory.newLatLng(myPos))
                } else {
                    Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
                }
            }
        }
        overlayBtn.setOnClickListener {
            OCVDialog.createOffenderOverlayDialog(signupURL, mAct)
        }

        // Matching is a case-insensitive substring test on name, then subtitle, then address. The
        // else-if chain adds each pin at most once, and an empty query matches every pin. For
        // example, "OAK" matches the address "12 oak st". Only the search IME action is consumed.
        searchBox.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val query = v?.text.toString()
                    val matches = Vector<OffenderWatchPin>()
                    for (pin in markers) {
                        if (pin.name.lowercase(Locale.ENGLISH).contains(query.lowercase(Locale.ENGLISH))) {
                            matches.addElement(pin)
                        } else if (pin.subtitle.lowercase(Locale.ENGLISH).contains(query.lowercase(Locale.ENGLISH))) {
                            matches.addElement(pin)
                        } else if (pin.address.lowercase(Locale.ENGLISH).contains(query.lowercase(Locale.ENGLISH))) {
                            matches.addElement(pin)
                        }
                    }
                    // The camera is re-aimed by the same subtype rules as the first load. Before the
                    // map is ready there is nothing to redraw, so the search does nothing.
                    gMap?.let { setUpClusterer(it, matches) }
                    return true
                }
                return false
            }

        })

        finishLoading();
    }

    override fun onClick(v: View) {

    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_map_frag
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment = SexOffendersMapFragment().apply {
            setCoordinatorAct(activity)
            setArguments(Bundle().apply {
                putSerializable("args", args)
            })
        }
    }
}
