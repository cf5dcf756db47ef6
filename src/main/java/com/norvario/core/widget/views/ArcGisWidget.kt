package com.norvario.core.widget.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.ArcGisWidgetFeed
import com.norvario.core.widget.models.EvacuationResponseFeed
import com.norvario.core.widget.models.ForecastConeResponseFeed
import com.norvario.core.widget.models.ZoneResponseFeed
import com.norvario.core.widget.models.getArcGisFeed
import com.norvario.core.widget.models.getEvacuationResponseFeed
import com.norvario.core.widget.models.getForecastConeResponseFeed
import com.norvario.core.widget.models.getZoneResponseFeed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ArcGisWidget: OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The args are stored under "args", while onViewInflated reads "payload" and
            // "x-api-key" from the same bundle.
            val fragment: BaseFragment = ArcGisWidget()
            fragment.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val TAG = "ArcGisWidget - "

    //location needed to grab respective data
    var latitude = "0.0"
    var longitude = "0.0"

    //end points for several HTTP GET Requests
    private val zoneCallAddress = "https://widget-api.example/prod/cone"
    private val forecastConeCallAddress = "https://widget-api.example/prod/evacZone"
    private val evacStatusCallAddress = "https://widget-api.example/prod/evacStatus"

    //JSON Response formatting stored as objects within associated feeds
    private var feed: ArcGisWidgetFeed? = null
    /**
     * Each feed is replaced by its own call and stays null until that call first succeeds.
     */
    private var forecastConeResponse: ForecastConeResponseFeed? = null
    private var evacuationResponse: EvacuationResponseFeed? = null
    internal var zoneResponse: ZoneResponseFeed? = null

    //handling asynchronous GET calls to the above end points
    internal var zoneCallFinished = false
    internal var forecastCallFinished = false
    internal var evacCallFinished = false


    //button views after they have been inflated
    private var refreshBtn: ImageButton? = null
    private var infoBtn: ImageButton? = null

    //textviews in the layout to be edited post GET call
    private var textViews: MutableMap<String, TextView>? = null
    private var cardViews: MutableMap<String, CardView>? = null

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.info_tab_btn -> {
                // A widget without a featureID ignores taps on the info button.
                if (feed?.featureID != null) {
                   try{
                       // A missing manifest or an unknown featureID throws on !!, and the catch
                       // below turns that into a log entry.
                       val features = (mAct as ManifestActivity).parser.appManifest!!.features

                       ManifestActionRunner.getInstance(mAct).runFeature((mAct as ManifestActivity).parser.appManifest!!, features[feed!!.featureID]!!)
                   }
                   catch(e: Exception){
                       Log.e(TAG, "onClick: Feature does not exist", e)
                   }
                }
            }
            R.id.refresh_tab_btn -> {
                //re-extracts location of user
                //then performs new GET requests

                textViews?.get("zoneLetterTitle")?.setText("Loading")
                textViews?.get("zoneLetterAddress")?.setText("Please Wait")

                makeAllCalls()
            }
        }

    }

    //-------------------------------------------------------------------------Building the UI---------------------------------------------

    internal fun build(){

        var titleString = "Currently not in a Zone"    //info card large text
        var letterString = ""   //zone letter value text
        var addressString = "" //info card address text
        var letterColor = "#FFFFFF"
        var letterBGColor = ""
        var forecastConeValueString = ""
        var forecastConeColor = ""
        var evacColor = ""
        var evacValue = ""

        var zone = "Currently not in a Zone"
        zone = if(forecastConeResponse?.results?.evacZone == null){
            "Currently not in a Zone"
        }else{
            forecastConeResponse?.results?.evacZone!!
        }

        // Null and empty both give the boundary text here, and the next step narrows the empty
        // case.
        addressString = if(forecastConeResponse?.results?.address.isNullOrEmpty()){
            "Not in a Lakeview Property Boundary"
        }else{
            forecastConeResponse?.results?.address!!
        }

        // Exactly "" becomes "No Address Available", so null maps to the boundary text and "" to
        // this one.
        addressString = if(forecastConeResponse?.results?.address == ""){
            "No Address Available"
        }else{
            addressString
        }

        //cases for setting the UI based off zone
        when(zone){
            //case A
            "A" -> {
                letterString = "A"
                titleString = "Zone ${letterString}"
                letterBGColor = "#FF0000"

                // Both "Yes" and "Partial" count as an evacuation, and any other value, null
                // included, gives "N/A".
                evacValue = if(evacuationResponse?.results?.evacStatus?.a == "Yes" || evacuationResponse?.results?.evacStatus?.a == "Partial") {
                    evacColor = "#FFB1B1"
                    "EVACUATE"
                }else{
                    evacColor = "#B5E4BC"
                    "N/A"
                }
            }
            //case B
            "B" -> {
                letterString = "B"
                titleString = "Zone ${letterString}"
                letterBGColor = "#FFAA00"

                evacValue = if(evacuationResponse?.results?.evacStatus?.b == "Yes" || evacuationResponse?.results?.evacStatus?.b == "Partial") {
                    evacColor = "#FFB1B1"
                    "EVACUATE"
                }else{
                    evacColor = "#B5E4BC"
                    "N/A"
                }
            }
            //case C
            "C" -> {
                letterString = "C"
                titleString = "Zone ${letterString}"
                // Only zone C switches the letter to black, for contrast on the yellow background;
                // every other zone keeps white.
                letterColor = "#000000"
                letterBGColor = "#FFFF05"

                evacValue = if(evacuationResponse?.results?.evacStatus?.c == "Yes" || evacuationResponse?.results?.evacStatus?.c == "Partial") {
                    evacColor = "#FFB1B1"
                    "EVACUATE"
                }else{
                    evacColor = "#B5E4BC"
                    "N/A"
                }
            }
            //case D
            "D" -> {
                letterString = "D"
                titleString = "Zone ${letterString}"
                letterBGColor = "#FF0000"
                evacValue = if(evacuationResponse?.results?.evacStatus?.d == "Yes" || evacuationResponse?.results?.evacStatus?.d == "Partial") {
                    evacColor = "#FFB1B1"
                    "EVACUATE"
                }else{
                    evacColor = "#B5E4BC"
                    "N/A"
                }
            }
            //case E
            "E" -> {
                letterString = "E"
                titleString = "Zone ${letterString}"
                letterBGColor = "#AFA8F6"

                evacValue = if(evacuationResponse?.results?.evacStatus?.e == "Yes" || evacuationResponse?.results?.evacStatus?.e == "Partial") {
                    evacColor = "#FFB1B1"
                    "EVACUATE"
                }else{
                    evacColor = "#B5E4BC"
                    "N/A"
                }
            }
            //mobile home zone
            "MobileHome" -> {
                letterString = "M"
                titleString = "Mobile Home Parks"
                letterBGColor = "#707070"

                evacValue = if(evacuationResponse?.results?.evacStatus?.mobileHome == "Yes" || evacuationResponse?.results?.evacStatus?.mobileHome == "Partial") {
                    evacColor = "#FFB1B1"
                    "EVACUATE"
                }else{
                    evacColor = "#B5E4BC"
                    "N/A"
                }
            }
            else -> {
                // An unknown or null zone keeps the default title, and "N" marks no zone.
                letterString = "N"
                letterBGColor = "#1A2F50"
                evacColor = "#B5E4BC"
                evacValue = "N/A"
            }
        }

        //set the letter and within the designation circle itself
        textViews?.get("zoneLetterValue")?.setText(letterString)
        // Every branch above sets each color, so parseColor never receives an empty string.
        textViews?.get("zoneLetterValue")?.setTextColor(Color.parseColor(letterColor))

        cardViews?.get("zoneLetter")?.background?.setTint(Color.parseColor(letterBGColor))
        textViews?.get("zoneLetterTitle")?.setText(titleString)
        textViews?.get("zoneLetterAddress")?.setText(addressString)

        //now handle evacuation status
        textViews?.get("evacValue")?.setText(evacValue)
        cardViews?.get("evac")?.background?.setTint(Color.parseColor(evacColor))

        //forecast cone
        when(zoneResponse?.results?.coneValue){
            5 -> {
                forecastConeValueString = "5-DAY"
                forecastConeColor = "#FBDCC3"
            }
            3 -> {
                forecastConeValueString = "3-DAY"
                forecastConeColor = "#FFB1B1"
            }
            else -> {
                forecastConeValueString = "N/A"
                forecastConeColor = "#B5E4BC"
            }
        }

        cardViews?.get("forecastZone")?.background?.setTint(Color.parseColor(forecastConeColor))
        textViews?.get("forecastZoneValue")?.setText(forecastConeValueString)

        //last thing: get a timestamp of the last time the user refreshed the data

        getLastRefreshedTimestamp()

    }

    //-------------------------------------------------------------------------Making GET calls to ArcGis---------------------------------------------
    /*
    * Note on the GET requests:
    *
    * The three calls are (essentially) asynchronous, so there has to be a system of checks in place to ensure that all parts of the screen are updated simultaneously.
    * To do that, in each call, there is a "finished" boolean that is set to true when the call finishes.
    *
    * Then, it is checked whether or not all bools are set to true.  If they are, the UI is created all at once on the main thread.
    */

    private fun makeAllCalls(){
        //resetting the booleans
        evacCallFinished = false
        forecastCallFinished = false
        zoneCallFinished = false


        //performs location calls
        mAct.locationCoordinator.getLocation()
        //only proceeds once location permissions are granted; warns the user if no location is available
        if(mAct.permissionCoordinator.requestLocationPermissions()) {
            if (mAct.locationCoordinator.latLon != null) {

                latitude = mAct.locationCoordinator.latLon.first.toString()
                longitude = mAct.locationCoordinator.latLon.second.toString()

                // Every endpoint gets the same latitude and longitude query pair, as decimal
                // strings.
                val params = ArrayList<Pair<String, String>>()
                params.add(Pair("latitude", latitude))
                params.add(Pair("longitude", longitude))

                zoneCall(params)
                forecastConeCall(params)
                evacuationCall(params)

            } else Toast.makeText(context, "Couldn't get your location!", Toast.LENGTH_LONG).show()
        }
    }

    private fun getLastRefreshedTimestamp(){
        //Format: Last Refreshed: Tue, September 21 at 1:00 PM
        val timeStamp = SimpleDateFormat("EEE, MMMM d 'at' h:mm aa", Locale.ENGLISH).format(Date())
        textViews?.get("lastRefreshed")?.setText("Last Refreshed: $timeStamp")
    }

    private fun evacuationCall(params: ArrayList<Pair<String, String>>){
        mAct.apiCoordinator.GET(
            evacStatusCallAddress,
            object : ReturnDelegate<String> {
                override fun receive(response: String?) {
                    mAct.runOnUiThread {
                        // A null response is dropped the same way, and the flag stays false.
                        if (response != null) {
                            evacuationResponse = response.getEvacuationResponseFeed()
                            evacCallFinished = true

                            //when all calls are finished, then we can set up the screen
                            if(zoneCallFinished && forecastCallFinished && evacCallFinished) {
                                // Only this call's flag is cleared here; makeAllCalls clears all
                                // three so that a refresh waits for three new responses.
                                evacCallFinished = false
                                build()
                            }
                        }
                    }
                }
                // An error leaves this call's flag false, so build is not reached for this round
                // and the refresh texts stay on "Loading".
                override fun error(error: String) {
                    mAct.runOnUiThread {
                    }
                }
            },
            Pair("x-api-key", arguments?.get("x-api-key") as String) ,
            params,
            ""
        )
    }

    private fun forecastConeCall(params: ArrayList<Pair<String, String>>) {

        mAct.apiCoordinator.GET(
            forecastConeCallAddress,
            object: ReturnDelegate<String> {

                override fun receive(response: String?) {
                    mAct.runOnUiThread {
                        if (response != null) {
                            forecastConeResponse = response.getForecastConeResponseFeed()
                            forecastCallFinished = true

                            //when all calls are finished, then we can set up the screen
                            if(zoneCallFinished && forecastCallFinished && evacCallFinished) {
                                forecastCallFinished = false
                                build()
                            }
                        }
                    }
                }
                override fun error(error: String) {
                    mAct.runOnUiThread {
                    }
                }

            },
            Pair("x-api-key", arguments?.get("x-api-key") as String) ,
            params,
            ""
        )
    }

    private fun zoneCall(params: ArrayList<Pair<String, String>>){

        mAct.apiCoordinator.GET(
            zoneCallAddress,
            object : ReturnDelegate<String> {

                override fun receive(response: String?) {
                    mAct.runOnUiThread {
                        if (response != null) {
                            // This flag is set before the feed is parsed, unlike the other two
                            // calls, which parse first.
                            zoneCallFinished = true
                            zoneResponse = response.getZoneResponseFeed()

                            //when all calls are finished, then we can set up the screen
                            if(zoneCallFinished && forecastCallFinished && evacCallFinished) {
                                zoneCallFinished = false
                                build()
                            }
                        }
                        else
                            error("No content")
                    }
                }

                override fun error(error: String) {
                    mAct.runOnUiThread {
                    }
                }
            },
            Pair("x-api-key", arguments?.get("x-api-key") as String) ,
            params,
            ""
        )
    }

    /**
     * initializer(): locate and set up all UI object here to set their initial properties
     * open to be edited later.  This object is a reference to the UI item.
     */
    private fun initializer(){
        // The keys here must match the lookups in build and onClick; a missing key turns that
        // update into a silent no-op.
        cardViews = mutableMapOf(
            "zoneLetter" to findViewById(R.id.zoneLetterValueCard),
            "forecastZone" to findViewById(R.id.forecastZoneValueCard),
            "evac" to findViewById(R.id.evacValueCard)
        )

        textViews = mutableMapOf(
            "zoneLetterValue" to findViewById(R.id.zoneLetterValue),
            "zoneLetterTitle" to findViewById(R.id.zoneLetterTitle),
            "zoneLetterAddress" to findViewById(R.id.zoneLetterAddress),
            "forecastZoneValue" to findViewById(R.id.forecastZoneValue),
            "evacValue" to findViewById(R.id.evacValue),
            "lastRefreshed" to findViewById(R.id.lastRefreshed)
        )

        infoBtn = findViewById(R.id.info_tab_btn)
        refreshBtn = findViewById(R.id.refresh_tab_btn)
    }

    override fun onViewInflated() {
        //saving the bundle passed in as the payload
        if(arguments == null) return
        initializer()

        var jsonString = arguments?.get("payload")  //takes the model passed through the bundle
        // The cast throws if "payload" is missing or is not a String.
        feed = (jsonString as String).getArcGisFeed()   //extracts the specific feed object from the jsonString


        //now we setup button on click listeners for the main card items: the information and refresh buttons
        infoBtn?.setOnClickListener(this)
        refreshBtn?.setOnClickListener(this)


        // Data loads once on inflation, and any later load comes from the refresh button.
        makeAllCalls()
    }



    override fun setLayoutID() {
        layoutID = R.layout.arcgis_widget_layout
    }
}
