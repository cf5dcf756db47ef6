/*
 * Shows the device's position on a Google map with a reverse-geocoded address and the raw
 * coordinates, and lets the user share a map snapshot with that text. onViewInflated checks
 * permission and the device location setting, binds the views, starts the MapView and the
 * activity's loading indicator. onMapReady stores the GoogleMap and calls updateLocation, which
 * registers a delegate that removes itself on the first fix, fills the views and stops the loader.
 * Sharing snapshots the map, saveImage writes it as a PNG, and the activity shares the resulting
 * uri with a text message.
 */
package com.norvario.core.features.whereami

import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.bugsnag.android.Bugsnag
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.transactions.ExtraLifecycleDelegate
import com.norvario.core.transactions.LocationUpdateDelegate
import com.norvario.core.utility.OCVArgs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Locale
import net.steamcrafted.materialiconlib.MaterialMenuInflater

/**
 * The fragment passes itself to getMapAsync, so onMapReady on this same instance receives the map
 * and starts the location flow.
 */
class WhereAmIFragment : OCVFragment(), OnMapReadyCallback, ExtraLifecycleDelegate {

    // UI
    var map: MapView? = null
    /**
     * These views stay null until onViewInflated looks them up; latitude and longitude are written
     * on each fix and read back as text when sharing.
     */
    var location: TextView? = null
    var latitude: TextView? = null
    var longitude: TextView? = null

    // Device
    var hasLocationPermission: Boolean = false
    /**
     * Read once per onViewInflated run and used there only to decide whether to offer the settings
     * dialog.
     */
    var deviceLocation: Boolean = false

    // Vars
    var address: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu would not be called, and the refresh and share items
        // would get no listeners.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // MapView needs each host lifecycle event passed on; these forwarders pair with the
        // onCreate(null) call in onViewInflated.
        map?.onResume()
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

    /****************************************************************
     *
     * Layout & Interaction Section
     *
     */

    override fun onViewInflated() {
        // Request location permission and check whether device location is on
        hasLocationPermission = mAct.permissionCoordinator.requestPermissionWithForce(41)
        deviceLocation = mAct.locationCoordinator.locationEnabled()

        // The dialog appears only when permission is held but location services are off; a refused
        // permission skips it and is handled in onPermissions.
        if (hasLocationPermission && !deviceLocation) {
            OCVDialog.createAlertDialog(mAct, resources.getString(R.string.device_location_needed), "Go to Settings", "Dismiss") {
                startActivityForResult(Intent(Settings.ACTION_SETTINGS), 0)
            }
        }

        // Get elements
        this.map = findViewById(R.id.where_am_i_map)
        this.location = findViewById(R.id.where_am_i_address)
        this.latitude = findViewById(R.id.where_am_i_lat)
        this.longitude = findViewById(R.id.where_am_i_lon)

        // Set onclick
        findViewById<View>(R.id.where_am_i_share).setOnClickListener(this)
        // Update color
        mAct.updateBGToAppColor(findViewById<View>(R.id.where_am_i_share))

        // Initialise the map
        map?.apply {
            // MapView.onCreate must run before getMapAsync and the forwarded lifecycle calls; null
            // means no saved map state is restored. Because onViewInflated runs again after a
            // permission grant, these calls and startLoading can repeat on the same MapView.
            onCreate(null)
            getMapAsync(this@WhereAmIFragment)
        }

        // Only a location fix, or a refused location permission, stops this indicator. While it
        // runs, the menu refresh and share items do nothing.
        mAct.startLoading()
    }

    override fun setLayoutID() {
        this.layoutID = R.layout.where_am_i_frag
    }

    override fun onClick(v: View) {
        if (v.id == R.id.where_am_i_share) {
            // Request the needed permission before sharing
            if (mAct.permissionCoordinator.requestPermissionWithForce(60)) {
                shareLocation()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant re-runs the whole view setup. updateLocation runs whatever the result, also for
        // an empty result, as happens when a request is interrupted.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onViewInflated()
        }
        updateLocation()
    }

    override fun onPermissions(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onPermissions(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant restarts view setup, which calls getMapAsync again and so reaches
                // updateLocation through onMapReady.
                onViewInflated()
            } else {
                // Refused, no fix will come to stop the loader.
                mAct.stopLoading()
            }
        }
    }

    /****************************************************************
     *
     * Menu Section
     *
     */

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        try {
            // Get the foreground color
            val typedValue = TypedValue()
            // With resolveRefs true, references are followed, so data holds the final color used
            // to tint the menu icons.
            this.mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            val foregroundColor = typedValue.data

            val whereAmIMenuInflater = MaterialMenuInflater.with(context).setDefaultColor(foregroundColor)
            whereAmIMenuInflater.inflate(R.menu.menu_where_am_i, menu)
            val menuItemClickListener = MenuItem.OnMenuItemClickListener {
                val itemId = it.itemId

                if (itemId == R.id.menu_whereami_refresh) {
                    // While the first fix is pending the loader runs, so refresh and share taps
                    // are ignored until then.
                    if (!mAct.isLoading()) {
                        updateLocation()
                    }
                } else if (itemId == R.id.menu_whereami_share) {
                    if (!mAct.isLoading()) {
                        if (mAct.permissionCoordinator.requestPermissionWithForce(60)) {
                            shareLocation()
                        }
                    }
                }
                // Returning false leaves the click unconsumed, so normal menu handling such as
                // onOptionsItemSelected still runs afterwards.
                false
            }
            menu.findItem(R.id.menu_whereami_refresh).setOnMenuItemClickListener(menuItemClickListener)
            menu.findItem(R.id.menu_whereami_share).setOnMenuItemClickListener(menuItemClickListener)
        } catch (listenerException: Exception) {
            // A failure in the theme lookup, inflation or item lookup lands here, and the items
            // may be left without listeners.
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }

    }

    /****************************************************************
     *
     * Share Section
     *
     */

    /**
     * Used for camera and sharing
     */
    var gMap: GoogleMap? = null

    /**
     * Method to share location
     * Will save the map image to file and share the saved file plus info
     */
    private fun shareLocation() {
        if (this.latitude != null && this.longitude != null && this.gMap != null) {
            // Built from the displayed text, not from the fix's doubles; texts 12.5 and 3.25 give
            // 12.5,3.25mylocation, which follows loc: in the url.
            val adjustmentString = this.latitude!!.text.toString() + "," + this.longitude!!.text + "mylocation"
            val url = "http://maps.google.com/maps?q=loc:$adjustmentString"

            // Save it
            var uri: Uri? = null
            // snapshot is asynchronous, so saving and sharing happen in the callback after
            // shareLocation has returned; nothing is shared when the uri comes back null.
            gMap?.snapshot { bitmap ->
                uri = saveImage(bitmap)
                if (uri != null) {
                    val shareMessage = "My Current Location:\nLat: ${this.latitude!!.text}\nLong: ${this.longitude!!.text}\n\nApproximate Address:\n${this.address}\n\n$url\n"
                    mAct.shareWithImage(shareMessage, uri!!)
                } else {
                    Log.e("WhereAmIFragment", "shareLocation: Uri was null on return from google map snapshot")
                    Bugsnag.leaveBreadcrumb("WhereAmIFragment - shareLocation(): Uri was null on return from google map snapshot")
                }
            }
        }
    }

    private fun saveImage(bitmap: Bitmap): Uri? {
        var fileUri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = contentValues()
            // RELATIVE_PATH puts the image in a Pictures subfolder named after the app. IS_PENDING
            // true hides the entry from other apps until the update below clears it.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + resources.getString(R.string.app_name))
            contentValues.put(MediaStore.Images.Media.IS_PENDING, true)
            fileUri = mAct.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            if (fileUri != null) {
                // A failed or null stream returns null before the pending flag is cleared.
                if (!saveImageToStream(bitmap, mAct.contentResolver.openOutputStream(fileUri))) return null
                contentValues.put(MediaStore.Images.Media.IS_PENDING, false)
                mAct.contentResolver.update(fileUri, contentValues, null, null)
            }
        } else {
            // Before Q the PNG is written straight into a folder named after the app at the
            // external storage root; mkdirs creates any missing parent folders.
            val directory = File(Environment.getExternalStorageDirectory().toString() + File.separator + resources.getString(R.string.app_name))
            // getExternalStorageDirectory is deprecated in API 29
            if (!directory.exists()) {
                directory.mkdirs()
            }
            // The name is the current epoch milliseconds plus .png, so two saves in the same
            // millisecond would share a name.
            val fileName = System.currentTimeMillis().toString() + ".png"
            val file = File(directory, fileName)
            if (!saveImageToStream(bitmap, FileOutputStream(file))) return null
            val values = contentValues()
            // The insert registers the already written file with the media store by its path. Its
            // returned uri is not used; a file uri pointing at the file is returned instead.
            values.put(MediaStore.Images.Media.DATA, file.absolutePath)
            // .DATA is deprecated in API 29
            mAct.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            fileUri = Uri.fromFile(file)
        }
        return fileUri
    }

    private fun contentValues(): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds; 1,500,250 ms gives 1500
        // and 1500250.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        return values
    }

    /**
     * A null stream is skipped. Errors are printed and not rethrown; false tells saveImage that
     * nothing was written, so it returns no uri. The stream is closed either way.
     */
    private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?): Boolean {
        if (outputStream != null) {
            try {
                // compress returns whether the bitmap was written; for PNG the quality 100 is
                // ignored, as the format is lossless.
                return outputStream.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return false
    }


    /****************************************************************
     *
     * Location & Map Section
     *
     */

    override fun onMapReady(googleMap: GoogleMap) {

        // Stored before updateLocation because both the fix handler and shareLocation go through
        // gMap.
        this.gMap = googleMap

        // Finally update the location
        updateLocation()
    }

    /**
     * Waits for a location fix, then moves the map there and shows the address and coordinates
     */
    private fun updateLocation() {
        // Each call makes a new delegate; it removes itself on its first fix, so one call yields
        // at most one map update.
        val locationUpdateDelegate = object: LocationUpdateDelegate {
            override fun onLocationChanged(latitude: Double, longitude: Double) {
                // The camera moves to zoom 18 before the geocoder runs, so it shows the spot even
                // when no address is found.
                this@WhereAmIFragment.gMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 18f))

                // We have our location, now clear the location delegate
                mAct.locationCoordinator.removeDelegate(this)

                try {
                    val geoCoder = Geocoder(mAct, Locale.ENGLISH)
                    // getFromLocation is a synchronous lookup that runs on whatever thread the
                    // coordinator calls back on; it asks for at most one result, in English.
                    val addresses: List<Address>? = geoCoder.getFromLocation(latitude, longitude, 1)
                    // No result is handled like a failed lookup
                    if (addresses.isNullOrEmpty()) {
                        throw IOException("No address found")
                    }
                    // Only the first address line is kept. A failed lookup leaves the previous
                    // address in place, and shareLocation uses that value.
                    this@WhereAmIFragment.address = addresses[0].getAddressLine(0)

                    // Post the result
                    this@WhereAmIFragment.location!!.text = this@WhereAmIFragment.address
                    // Add the marker
                    this@WhereAmIFragment.gMap!!.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).title(this@WhereAmIFragment.address))
                } catch (ex: IOException) {
                    OCVLog.e("OCV - Error", "Couldn't geocode the lat long: $latitude, $longitude")
                    this@WhereAmIFragment.location!!.text = "Couldn't get the address at this location."
                    // On failure the map is cleared before the generic marker is added.
                    this@WhereAmIFragment.gMap!!.clear()
                    this@WhereAmIFragment.gMap!!.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).title("Your Location"))
                }

                // Finally update our fields
                this@WhereAmIFragment.latitude!!.text = latitude.toString()
                this@WhereAmIFragment.longitude!!.text = longitude.toString()

                // Stop the loading indicator
                this@WhereAmIFragment.mAct.stopLoading()
            }

            /**
             * Left empty
             */
            override fun onLocationNotFound() { /* Do nothing */
            }
        }

        // onLocationNotFound does nothing, so in that case the loader keeps running.
        mAct.locationCoordinator.addLocationDelegate(locationUpdateDelegate)
    }

    companion object {

        /****************************************************************
         *
         * Constructor Section
         *
         */

        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = WhereAmIFragment()

            // The coordinating activity is attached here, at construction.
            fragment.setCoordinatorAct(activity)

            val bundle = Bundle()
            // args must be Serializable to go into the bundle; it is stored under the key args.
            bundle.putSerializable("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }
}
