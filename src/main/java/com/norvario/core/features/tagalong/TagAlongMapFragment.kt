/*
 * The userView arg picks where the trip comes from. show() is the one place that sets the fields
 * trip and pins, the header text, the pin list and the map markers. The map loads asynchronously,
 * so show can run before gMap exists; the getMapAsync callback then redraws from the stored trip.
 * For SELF, the fragment registers for location updates once the new session has loaded. Each new
 * fix becomes a DroppedPin that is POSTed, appended through show, and written to tagAlong.txt.
 * onDestroyView unregisters the listener.
 */
package com.norvario.core.features.tagalong

import android.content.Context
import android.os.BatteryManager
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.transactions.LocationUpdateDelegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Date
import java.util.Vector
import org.json.JSONObject

/**
 * A Tag Along trip on a map with its dropped pins listed below. SELF starts a session on the
 * tag-along service and drops a pin at each new location (sent to the service and kept in
 * tagAlong.txt); ELSE shows the session with the given id; PREVIOUS shows a saved trip.
 */
class TagAlongMapFragment : OCVFragment(), LocationUpdateDelegate {

    /**
     * A MapView needs its lifecycle forwarded by hand: onCreate here, then onResume, onPause and
     * onDestroy in the matching fragment callbacks.
     */
    private var map: MapView? = null
    private var gMap: GoogleMap? = null
    private var trip: Trip? = null
    private val pins = ArrayList<DroppedPin>()

    override fun setLayoutID() {
        layoutID = R.layout.tag_along_map_frag
    }

    override fun onViewInflated() {
        map = findViewById(R.id.tag_along_map)
        findViewById<RecyclerView>(R.id.tag_along_pins).layoutManager = LinearLayoutManager(mAct)
        map?.onCreate(null)
        map?.getMapAsync { googleMap ->
            gMap = googleMap
            // If show already ran before the map was ready, this draws the markers for the trip it
            // stored.
            trip?.let { show(it) }
        }
        // The args must hold userView as a UserView, plus currTrip for PREVIOUS or sessionId for
        // ELSE. Otherwise the casts throw.
        when (arguments.get("userView") as UserView) {
            UserView.PREVIOUS -> show(arguments.get("currTrip") as Trip)
            UserView.ELSE -> load(arguments.get("sessionId") as String) { show(it) }
            UserView.SELF -> mAct.apiCoordinator.POST(SESSIONS, "", object : ReturnDelegate<String> {
                override fun receive(value: String) {
                    // The new session's id is read from session.session.id in the POST response.
                    // The session is then loaded back so that a Trip can be displayed.
                    load(JSONObject(value).getJSONObject("session").getJSONObject("session").getString("id")) {
                        show(it)
                        // Registration happens only after the first show, so trip is already set
                        // when onLocationChanged first runs.
                        mAct.locationCoordinator.addLocationDelegate(this@TagAlongMapFragment)
                    }
                }

                override fun error(error: String?) = mAct.displayToast("Couldn't start a session: $error")
            })
        }
    }

    /** Reads a session from the tag-along service; an unknown id shows a message instead. */
    private fun load(sessionId: String, onTrip: (Trip) -> Unit) {
        mAct.startLoading()
        TagAlongParser.parse(null, null, object : ReturnDelegate<Vector<Trip>> {
            override fun receive(value: Vector<Trip>?) {
                mAct.stopLoading()
                // The reply can arrive after the fragment has left, which is why isAdded is
                // checked. Only the first trip in the result is used.
                if (isAdded && !value.isNullOrEmpty()) onTrip(value[0])
                else if (isAdded) mAct.displayToast("No session found with the ID $sessionId.")
            }

            // A failed request only stops the loading indicator; no message is shown.
            override fun error(error: String?) = mAct.stopLoading()
        }, "$SESSIONS/$sessionId")
    }

    private fun show(trip: Trip) {
        this.trip = trip
        // The pins are replaced, not appended, so show can be called again with an updated trip.
        pins.clear()
        pins.addAll(trip.pins)
        findViewById<TextView>(R.id.tag_along_session).text = "Session ID: ${trip.sessionID}\n${pins.size} pins dropped"
        // The adapter reorders its list, so it gets a copy.
        findViewById<RecyclerView>(R.id.tag_along_pins).adapter = DroppedPinsAdapter(ArrayList(pins))
        // Until the map is ready, only the text and list are updated.
        val gMap = gMap ?: return
        gMap.clear()
        if (pins.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        pins.forEachIndexed { i, pin ->
            gMap.addMarker(MarkerOptions().position(LatLng(pin.lat, pin.long)).title("Pin ${i + 1}"))
            bounds.include(LatLng(pin.lat, pin.long))
        }
        // A single pin gives a bounds of zero size, so the camera centers on it at zoom 15.
        // Otherwise it fits every pin with 100 px of padding.
        if (pins.size == 1) gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(pins[0].lat, pins[0].long), 15f))
        else gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
    }

    /** SELF only: drops a pin here, sends it to the session and saves the trip. */
    override fun onLocationChanged(latitude: Double, longitude: Double) {
        // Fixes that arrive before a session has loaded are ignored.
        val trip = trip ?: return
        // Several providers may report the same fix; a pin is dropped only where the location changed.
        if (pins.lastOrNull()?.let { it.lat == latitude && it.long == longitude } == true) return
        val battery = (mAct.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val pin = DroppedPin(latitude, longitude, Date(), battery)
        // The result is not awaited: the pin is shown and saved whether or not sending succeeds.
        mAct.apiCoordinator.POST(SESSIONS, "/${trip.sessionID}/points", object : ReturnDelegate<String> {
            override fun receive(value: String) {}

            override fun error(error: String?) = mAct.displayToast("Couldn't send your location: $error")
        }, Pair("latitude", "$latitude"), Pair("longitude", "$longitude"), Pair("battery", "$battery"),
            Pair("timestamp", "${pin.date.time / 1000}"))
        // Copying the trip with the appended pin and passing it to show replaces this.trip. The
        // save below therefore writes the updated trip.
        show(trip.copy(pins = pins + pin))
        save(this.trip!!)
    }

    override fun onLocationNotFound() {}

    /**
     * tagAlong.txt holds one serialized list of Trip. Each call reads the list, drops any entry
     * with the same sessionID, appends this trip and rewrites the whole file. This keeps one entry
     * per session, with the latest-updated session at the end.
     */
    private fun save(trip: Trip) {
        val file = File(mAct.filesDir, "tagAlong.txt")
        val trips = if (file.exists()) ObjectInputStream(FileInputStream(file)).use { it.readObject() as MutableList<Trip> }
        else ArrayList()
        trips.removeAll { it.sessionID == trip.sessionID }
        trips.add(trip)
        ObjectOutputStream(FileOutputStream(file)).use { it.writeObject(trips) }
    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
    }

    override fun onDestroyView() {
        // Unregistering here stops onLocationChanged from adding pins after the view is gone.
        mAct.locationCoordinator.removeDelegate(this)
        map?.onDestroy()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {}

    companion object {
        private const val SESSIONS = "https://tagalong-api.example/dev/session"

        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment = TagAlongMapFragment().apply {
            setCoordinatorAct(activity)
            setArguments(Bundle().apply { putSerializable("args", args) })
        }
    }
}
