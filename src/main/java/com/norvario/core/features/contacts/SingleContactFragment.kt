/*
 * Shows the details of one contact or location. onViewInflated looks up the views and starts the
 * map. If items is already set it binds at once; otherwise build parses the feed on a background
 * thread, caches the result and falls back to the cached copy when parsing fails. bind picks the
 * item to show, chooses a location or contact layout from the arguments, fills or hides each
 * section and geocodes the address for the map. Either bind or onMapReady may run first, so both
 * can center the map. Row taps, image taps and the options menu pass the shown data to the
 * activity's transaction coordinator.
 */
package com.norvario.core.features.contacts

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Process
import android.os.Process.THREAD_PRIORITY_BACKGROUND
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.ContactParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.OCVSnackbarPackage

import java.io.IOException
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialMenuInflater

class SingleContactFragment : OCVFragment(), OnMapReadyCallback {

    /**
     * Prefix for the Log.d messages written by this fragment.
     */
    val TAG = "SingleContactFragment - "

    private var contentCV: CardView? = null
    private var titleCV: CardView? = null
    private var singleContactHolder: LinearLayout? = null
    private var singleContactIVHolder: CardView? = null
    private var singleLocationTitleHolder: LinearLayout? = null
    private var singleLocationJobTitleHolder: LinearLayout? = null
    private var addressHolder: LinearLayout? = null
    private var websiteHolder: LinearLayout? = null
    private var emailHolder: LinearLayout? = null
    private var phoneHolder: LinearLayout? = null
    private var descriptionHolder: LinearLayout? = null
    private var mapHolder: CardView? = null

    private var singleLocationIV: ImageView? = null
    private var singleContactIV: ImageView? = null
    private var singleContactTitleTV: TextView? = null
    private var singleContactJobTitleTV: TextView? = null
    private var singleLocationTitleTV: TextView? = null
    private var singleLocationJobTitleTV: TextView? = null
    private var descriptionTV: TextView? = null
    private var addressTV: TextView? = null
    private var websiteTV: TextView? = null
    private var phoneTV: TextView? = null
    private var emailTV: TextView? = null
    private var faxTV: TextView? = null

    private var emailIcon: android.widget.ImageView? = null
    private var phoneIcon: android.widget.ImageView? = null
    private var addressIcon: android.widget.ImageView? = null
    private var websiteIcon: android.widget.ImageView? = null

    private var contactMap: MapView? = null
    private var googleMap: GoogleMap? = null

    /**
     * When this is already non-null by the time onViewInflated runs, bind is called directly and
     * no parse or cache lookup happens.
     */
    var items: Vector<OCVItem>? = null
    /**
     * Read from the "feed" argument in onViewInflated. It is passed to ContactParser.parse and
     * used as the key when loading from the cache.
     */
    var feed: String? = null
    /**
     * The item bind chose to display. It stays null until bind runs, and onClick, onMapReady and
     * the menu all check or fall back around it.
     */
    private var contact: OCVItem? = null

    /**
     * initializer must run before the click listeners are set, because the holder fields are null
     * until it looks them up and the !! calls would throw.
     */
    override fun onViewInflated() {

        // Paired with stopLoading at the end of bind.
        mAct.startLoading()

        initializer()

        // Set before build, because both the parse call and the cache fallback read feed.
        feed = arguments.get("feed") as String?

        addressHolder!!.setOnClickListener(this)
        websiteHolder!!.setOnClickListener(this)
        phoneHolder!!.setOnClickListener(this)
        emailHolder!!.setOnClickListener(this)

        if (items != null) {
            bind()
        } else {
            build()
        }
    }

    /**
     * Fills every view field from the inflated layout, starts the MapView and tints the four row
     * icons with the primary colour argument.
     */
    private fun initializer() {

        titleCV = findViewById(R.id.titleCardView)
        contentCV = findViewById(R.id.contentCardView)
        singleContactHolder = findViewById(R.id.singleContactHolder)
        singleContactIVHolder = findViewById(R.id.singleContactIVHolder)
        singleLocationTitleHolder = findViewById(R.id.singleLocationTitleHolder)
        singleLocationJobTitleHolder = findViewById(R.id.singleLocationJobTitleHolder)
        addressHolder = findViewById(R.id.addressHolder)
        websiteHolder = findViewById(R.id.websiteHolder)
        emailHolder = findViewById(R.id.emailHolder)
        phoneHolder = findViewById(R.id.phoneHolder)
        descriptionHolder = findViewById(R.id.descriptionHolder)
        mapHolder = findViewById(R.id.mapHolder)

        singleLocationIV = findViewById(R.id.singleLocationImageView)
        singleContactIV = findViewById(R.id.singleContactImageView)
        singleContactTitleTV = findViewById(R.id.textViewTitle)
        singleContactJobTitleTV = findViewById(R.id.textViewJobTitle)
        singleLocationTitleTV = findViewById(R.id.singleLocationTitleTV)
        singleLocationJobTitleTV = findViewById(R.id.singleLocationJobTitleTV)
        descriptionTV = findViewById(R.id.descriptionTV)
        addressTV = findViewById(R.id.addressTV)
        websiteTV = findViewById(R.id.websiteTV)
        phoneTV = findViewById(R.id.phoneTV)
        emailTV = findViewById(R.id.emailTV)
        faxTV = findViewById(R.id.faxTV)

        addressIcon = findViewById(R.id.addressIcon)
        websiteIcon = findViewById(R.id.websiteIcon)
        emailIcon = findViewById(R.id.emailIcon)
        phoneIcon = findViewById(R.id.phoneIcon)

        contactMap = findViewById(R.id.contactMapView)
        // MapView needs its lifecycle calls forwarded: onCreate and onResume before it draws.
        // getMapAsync then delivers the map later through onMapReady.
        contactMap!!.onCreate(savedInstanceState)
        contactMap!!.onResume()
        contactMap!!.getMapAsync(this)

        // Color.parseColor accepts strings such as "#FF0000" (opaque red), and that colour becomes
        // the background tint of all four icons. A string it does not accept throws
        // IllegalArgumentException.
        val primColor = arguments.get("primaryColor") as String?
        var primColorInt = Color.parseColor(primColor)
        addressIcon!!.backgroundTintList = ColorStateList.valueOf(primColorInt)
        websiteIcon!!.backgroundTintList = ColorStateList.valueOf(primColorInt)
        emailIcon!!.backgroundTintList = ColorStateList.valueOf(primColorInt)
        phoneIcon!!.backgroundTintList = ColorStateList.valueOf(primColorInt)
    }

    /**
     * Handles the 911 popup first, then fetches the items on a new thread. The results arrive
     * through the delegate's receive or error method.
     */
    fun build() {

        handle911Popup()

        var thread = Thread {

            // Lowers this worker's priority so parsing competes less with the UI thread.
            Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND)


            ContactParser.parse(null, null, object : ReturnDelegate<Vector<OCVItem>> {
                override fun receive(value: Vector<OCVItem>?) {

                    if (value != null) {

                        // Stored before caching and binding, because bind reads items rather than
                        // value.
                        items = value
                        // The cache key is "contacts" plus the feed argument, the same pair that
                        // error() loads from.
                        mAct.transactionCoordinator.cache("contacts", arguments.get("feed") as String?, value)
                        bind()
                    } else {
                        // A null result goes through the same cache fallback as a parse failure.
                        error("No content")
                        Log.d(TAG, "build() - receive: No content")
                    }
                }

                // Any exception here, such as nothing cached under this key or a failed cast to
                // Vector, ends in the snackbar instead of a bind.
                override fun error(error: String) {
                    try {
                        items = mAct.transactionCoordinator.load("contacts", feed) as Vector<OCVItem>
                        mAct.showCacheMessage()
                        bind()
                    } catch (e: Exception) {
                        // Retry calls build again, which also repeats the 911 popup handling.
                        mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", OCVSnackbarPackage("Retry", Runnable {
                            build()
                        }))
                        OCVLog.e("OCV - Critical Error", error)
                        Log.d(TAG, "build() - error: $error")
                    }
                }
            }, feed)
        }
        thread.start()
        // Registers the worker with the activity's network coordinator.
        mAct.networkCoordinator.addThread(thread)
    }

    fun bind() {

        // For contact type 1 the details are taken from the second item
        contact = when (items!![0].contactType) {
            // This branch needs at least two items. Example: items[0].contactType == 1 shows
            // items[1], while any other type shows items[0].
            1 -> items!![1]
            else -> items!![0]
        }

        // singleLocation true gives "location". Otherwise singlePerson true gives "contact". When
        // neither is true the mode falls back to "location".
        var isLocation: String = ""
        if (arguments.get("singleLocation") as Boolean) {
            isLocation = "location"
        } else if (arguments.get("singlePerson") as Boolean) {
            isLocation = "contact"
        } else {
            isLocation = "location"
        }

        // Local copy of the field. After the contact!! check below, the compiler smart-casts it to
        // non-null, so the later calls need no !!.
        val contact = contact

        // TODO: HANDLE IMAGE TOGGLE ON/OFF
        if (contact!!.getImageUrls().isNotEmpty()) {

            // In location mode with an image, the large location image is shown and the contact
            // header holder is hidden. The image tap opens the popup.
            if (isLocation == "location") {
                visibilityToggler(singleLocationIV, true)
                visibilityToggler(singleContactHolder, false)

                if (singleLocationIV != null) {
                    Glide.with(this)
                            .load(contact!!.getImageUrls().firstElement())
                            .into(singleLocationIV!!)
                }

                singleLocationIV?.setOnClickListener(this)

            } else if (isLocation == "contact") {

                // In contact mode the picture goes into the small image view inside
                // singleContactIVHolder.
                if (singleContactIV != null) {
                    Glide.with(this)
                            .load(contact!!.getImageUrls().firstElement())
                            .into(singleContactIV!!)
                }

                singleContactIV?.setOnClickListener(this)
            }
        } else {
            // With no image, location mode hides the whole title card, while contact mode hides
            // only the image holder.
            if (isLocation == "location") {
                visibilityToggler(titleCV, false)
            } else if (isLocation == "contact") {
                visibilityToggler(singleContactIVHolder, false)
            }
        }

        if (!contact.getTitle().isNullOrEmpty()) {

            // Location mode shows its own title row and hides both contact header text views.
            if (isLocation == "location") {

                visibilityToggler(singleLocationTitleHolder, true)
                visibilityToggler(singleContactTitleTV, false)
                visibilityToggler(singleContactJobTitleTV, false)

                singleLocationTitleTV?.setText(contact!!.getTitle())
            } else if (isLocation == "contact") {
                singleContactTitleTV?.setText(contact!!.getTitle())
            }
        } else {
            // With no title, only the contact title view is hidden, in either mode.
            visibilityToggler(singleContactTitleTV, false)

        }

        if (!contact.getJobTitle().isNullOrEmpty()) {

            if (isLocation == "location") {

                // Hides the same two contact header views as the title branch, so either field
                // alone switches the header to the location rows.
                visibilityToggler(singleLocationJobTitleHolder, true)
                visibilityToggler(singleContactTitleTV, false)
                visibilityToggler(singleContactJobTitleTV, false)

                singleLocationJobTitleTV?.setText(contact!!.getJobTitle())
            } else if (isLocation == "contact") {
                singleContactJobTitleTV?.setText(contact!!.getJobTitle())
            }
        } else {
            visibilityToggler(singleContactJobTitleTV, false)
        }

        if (!contact.getDescription().isNullOrEmpty()) {
            descriptionTV?.setText(contact!!.getDescription())
        } else {
            visibilityToggler(descriptionHolder, false)
        }

        // The marker is added only if the map is already ready. If it is not, onMapReady later
        // centers the camera at zoom 15 without a marker.
        if (!contact.getAddress().isNullOrEmpty()) {
            addressTV?.setText(contact!!.getAddress())
            val cord = getLocationFromAddress(contact!!.getAddress()!!)
            if (googleMap != null && cord != null) {
                googleMap!!.addMarker(MarkerOptions().position(cord))
                googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(cord, 15f))
            }
        } else {
            // Without an address there is nothing to geocode, so the map card is hidden along with
            // the address row.
            visibilityToggler(addressHolder, false)
            visibilityToggler(mapHolder, false)
        }

        if (!contact.getUrl().isNullOrEmpty()) {
            websiteTV?.setText(contact!!.getUrl())
        } else {
            visibilityToggler(websiteHolder, false)
        }

        if (!contact.getEmail().isNullOrEmpty()) {
            emailTV?.setText(contact!!.getEmail())
        } else {
            visibilityToggler(emailHolder, false)
        }

        if (!contact.getPhone().isNullOrEmpty()) {
            phoneTV?.setText(contact!!.getPhone())
        } else {
            visibilityToggler(phoneHolder, false)
        }

        if (contact.getFaxNumber() != null && !contact.getFaxNumber().isNullOrEmpty()) {
            // Example: a fax value of 555-0100 is shown as "Fax: 555-0100".
            var faxText = "Fax: " + contact!!.getFaxNumber()
            faxTV?.setText(faxText)
        } else {
            visibilityToggler(faxTV, false)
        }

        mAct.runOnUiThread {
            var layoutManager = LinearLayoutManager(mAct)
            layoutManager.isSmoothScrollbarEnabled = true
        }

        // Ends the loading state started in onViewInflated.
        mAct.stopLoading()
    }

    /**
     * Null views are ignored. Hiding uses GONE, so the hidden view also gives up its layout space.
     */
    private fun visibilityToggler(v: View?, toggle: Boolean) {
        if (v != null) {
            if (toggle) {
                v.visibility = View.VISIBLE
            } else {
                v.visibility = View.GONE
            }
        }
    }

    /**
     * Each row sends the text bind put in its TextView: address for directions, website to open,
     * phone to call and email to write to.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addressHolder -> {
                mAct.transactionCoordinator.getDirections(addressTV!!.text as String)
            }
            R.id.websiteHolder -> {
                mAct.transactionCoordinator.openLink(websiteTV!!.text as String)
            }
            R.id.phoneHolder -> {
                mAct.transactionCoordinator.call(phoneTV!!.text as String)
            }
            R.id.emailHolder -> {
                mAct.transactionCoordinator.email(emailTV!!.text as String)
            }
            R.id.singleContactImageView,
            R.id.singleLocationImageView -> {
                if (contact != null) {
                    // Index 0 exists here, because bind attaches image listeners only when the
                    // image list is not empty.
                    showImagePopup(contact!!.getImageUrls()[0])
                }
            }
        }
    }

    /**
     * Shows the image in a zoomable PhotoView inside a dialog, with a button that dismisses it.
     */
    private fun showImagePopup(imageUrl: String) {
        val dialog = Dialog(mAct, R.style.OCVDefaultDialog)
        val view = LayoutInflater.from(mAct).inflate(R.layout.faq_image_popup, null, false)
        val closeBtn = view.findViewById<FloatingActionButton>(R.id.blog_image_close)
        val image = view.findViewById<PhotoView>(R.id.blog_image_webview)

        closeBtn.setOnClickListener { dialog.dismiss() }

        Glide.with(this).load(imageUrl).into(image)

        dialog.setContentView(view)

        // The dialog's current window attributes are copied and widened to fill the screen in both
        // directions, then applied once show() has been called.
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lp.copyFrom(dialog.getWindow()?.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.show()
        dialog.getWindow()?.setAttributes(lp)
    }

    /**
     * Geocoder.getFromLocationName is a blocking lookup, so this runs on whatever thread calls it:
     * bind or onMapReady.
     */
    private fun getLocationFromAddress(strAddress: String): LatLng? {
        val coder = Geocoder(requireContext())
        var address: List<Address>?
        var p1: LatLng? = null

        try {
            // Up to five matches are requested, but only the first is used. No match (a null or
            // empty list) or an IOException leaves the result null.
            address = coder.getFromLocationName(strAddress, 5)
            if (address.isNullOrEmpty()) {
                return null
            }
            val location: Address = address[0]
            p1 = LatLng(location.latitude, location.longitude)
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(TAG, "getLocationFromAddress(): " + e)
        }
        return p1
    }

    /**
     * Keeps the map so that a later bind can add the marker. If bind has already chosen a contact,
     * the camera is centered on its geocoded address at zoom 15.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // Repeats the resume call now that the map exists.
        contactMap!!.onResume()
        if (contact != null && !contact!!.getAddress().isNullOrEmpty()) {
            val cord = getLocationFromAddress(contact!!.getAddress()!!)
            if (cord != null) googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(cord, 15f))
        }
    }

    /**
     * The layout inflated for this fragment.
     */
    override fun setLayoutID() {
        layoutID = R.layout.contacts_single_frag
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            var frag = SingleContactFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Inflates the save and share menu with icons tinted in the theme's foregroundColor. Any
     * exception is only logged, which leaves the menu without listeners.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        try {
            val typedValue = TypedValue()
            // Passing true resolves references, so typedValue.data holds the final colour value.
            mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true)

            val color = typedValue.data

            MaterialMenuInflater.with(context)
                    .setDefaultColor(color)
                    .inflate(R.menu.menu_single_contact, menu)

            val listener = MenuItem.OnMenuItemClickListener { item ->

                val id = item.itemId

                if (id == R.id.menu_single_contacts_save) {
                    // Save and share use the contact that bind chose, or the first item if bind
                    // has not run yet. Before any items have arrived they do nothing.
                    (contact ?: items?.get(0))?.let { mAct.transactionCoordinator.addContact(it) }
                } else if (id == R.id.menu_single_contacts_share) {
                    (contact ?: items?.get(0))?.let { mAct.transactionCoordinator.shareContact(it) }
                }

                // Returning false does not consume the click, so normal menu item handling still
                // runs afterwards.
                false
            }

            menu.findItem(R.id.menu_single_contacts_save).setOnMenuItemClickListener(listener)
            menu.findItem(R.id.menu_single_contacts_share).setOnMenuItemClickListener(listener)
        } catch (e: Exception) {
            Log.d(TAG, "onCreateOptionsMenu(): " + e)
        }
    }

    /**
     * Runs only when the "911popup" argument is present and true. It then shows an alert whose
     * action asks the coordinator to call 911.
     */
    private fun handle911Popup() {
        if (arguments.containsKey("911popup")) {

            val show911 = arguments.get("911popup") as Boolean

            if (show911) {
                if (OCVDialog.currentDialog != null) {

                    // If another dialog is on screen, the alert waits until that dialog is
                    // dismissed. setOnDismissListener replaces any dismiss listener that dialog
                    // already had.
                    if (OCVDialog.currentDialog.isShowing()) {

                        val dialog = OCVDialog.currentDialog

                        dialog.setOnDismissListener {
                            OCVDialog.createAlertDialog(mAct, "In case of an emergency please call 911.", "Call 911", "Close") {
                                mAct.transactionCoordinator.call("911")
                            }
                        }

                    } else {
                        // The current dialog exists but is not showing, so the alert is shown at
                        // once.
                        OCVDialog.createAlertDialog(mAct, "In case of an emergency please call 911.", "Call 911", "Close") {
                            mAct.transactionCoordinator.call("911")
                        }
                    }
                } else {
                    // No current dialog exists, so the alert is shown at once.
                    OCVDialog.createAlertDialog(mAct, "In case of an emergency please call 911.", "Call 911", "Close") {
                        mAct.transactionCoordinator.call("911")
                    }
                }
            }
        }
    }
}
