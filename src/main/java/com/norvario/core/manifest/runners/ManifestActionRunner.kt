/*
 * Turns manifest features into actions for one activity. runFeature drops null features and taps
 * inside the 500 ms window, logs the feature to analytics and hands it to FeatureRunDelegate.
 * getFragmentFromFeature is the type-to-screen table and builds each screen's arguments from the
 * feature and the manifest. Most types return a new fragment directly, but the map and gallery
 * types start a download, return null, and push their fragment through fragmentCoordinator when
 * the response arrives. pushID is state shared between runFeatureFromPush and
 * getFragmentFromFeature, and is set only while a push-opened feature runs.
 */
package com.norvario.core.manifest.runners

import android.view.LayoutInflater
import android.view.View
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.databinding.FeatureDialogBinding
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.features.all_in_one.AllInOneFragment
import com.norvario.core.features.blog.BlogFragment
import com.norvario.core.features.blog.NewsBlogFragment
import com.norvario.core.features.blood_pressure_checker.BloodPressureFragment
import com.norvario.core.features.calendar.CalendarFragment
import com.norvario.core.features.contacts.ContactsFragment
import com.norvario.core.features.contacts.SingleContactFragment
import com.norvario.core.features.emergency_info.EmergencyContactsFragment
import com.norvario.core.features.feature_toggle.FeatureToggleFragment
import com.norvario.core.features.form.FormFragment
import com.norvario.core.features.gallery.GalleryDetailFragment
import com.norvario.core.features.map_2.MapListFragment2
import com.norvario.core.features.map_2.MapViewFragment2
import com.norvario.core.features.narcan.NarcanFragment
import com.norvario.core.features.ocv_game_1.OCVGameFrag
import com.norvario.core.features.page.PageFragment
import com.norvario.core.features.pdfviewer.PDFViewerFragment
import com.norvario.core.features.push_3.PushHistoryFragment
import com.norvario.core.features.settings.DevFeedbackFragment
import com.norvario.core.features.settings.LogFragment
import com.norvario.core.features.settings.SettingsFragment
import com.norvario.core.features.sex_offenders.SexOffendersFragment
import com.norvario.core.features.submenu.SubmenuFragment
import com.norvario.core.features.submenu.SubmenuTemplateFragment
import com.norvario.core.features.tagalong.TagAlongTripsFragment
import com.norvario.core.features.weather.WeatherRadar
import com.norvario.core.features.weather.WeatherSettings
import com.norvario.core.features.webview.WebviewFragment
import com.norvario.core.features.whereami.WhereAmIFragment
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.GalleryItem
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.models.MapV4Feed
import com.norvario.core.models.PopupObject
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.AnalyticsManager
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Vector

/**
 * Runs manifest features: popups, registered extensions and the feature type to screen table.
 */
class ManifestActionRunner private constructor(var mAct: CoordinatorActivity?) {

    /** A handler registered for a feature type; it replaces the built-in handling of that type. */
    class Extension(val delegate: Delegate)

    companion object {
        private var instance: ManifestActionRunner? = null

        /** One runner per activity: a new activity gets a fresh runner. */
        fun getInstance(act: CoordinatorActivity): ManifestActionRunner {
            // Identity check: the same activity reuses its runner and keeps its extensions and
            // lastRunTime, while any other activity gets a new runner whose extensions start empty
            // and whose lastRunTime starts at zero.
            if (instance?.mAct !== act) instance = ManifestActionRunner(act)
            // Non-null here, since the line above assigns instance whenever it did not already
            // belong to act.
            return instance!!
        }
    }

    val extensions = HashMap<String?, Extension>()

    /** Time of the last feature run; a second tap within half a second is ignored. */
    var lastRunTime: Long = 0

    /**
     * Non-null only inside runFeatureFromPush's call to runFeature; getFragmentFromFeature
     * forwards it to the blog and pushHistory screens.
     */
    private var pushID: String? = null

    /**
     * False when popupID is null or empty, when the manifest or its popups map is null, or when no
     * popup has that ID.
     */
    fun hasValidPopup(manifest: MainManifestFeed?, feature: FeatureObject): Boolean =
        !feature.popupID.isNullOrEmpty() && manifest?.popups?.get(feature.popupID) != null

    /** Shows the popup's message as a dialog (OCVDialog.currentDialog); the caller may add a dismiss listener. */
    fun handlePopup(popup: PopupObject) {
        val binding = FeatureDialogBinding.inflate(LayoutInflater.from(mAct))
        binding.featureDialogDescription.text = popup.message
        // The dialog layout also carries call, email and website buttons; hiding all three leaves
        // only the message text.
        for (button in listOf(binding.featureDialogCall, binding.featureDialogEmail, binding.featureDialogWebsite))
            button.visibility = View.GONE
        // The dialog is titled with the popup's title and has the inflated layout as its whole
        // body.
        OCVDialog.createDialog(mAct, popup.title, binding.root)
    }

    fun runFeature(manifest: MainManifestFeed?, feature: FeatureObject?) {
        // The half-second window compares now with lastRunTime, which this method reads but does
        // not write; runFeatureFromPush zeroes it so a push is not dropped here.
        if (feature == null || System.currentTimeMillis() - lastRunTime < 500) return
        // The analytics name falls back in order: analyticsName, then title, then type, then an
        // empty string; a feature with only type "blog" logs "blog".
        AnalyticsManager.openFeature(feature.analyticsName ?: feature.title ?: feature.type ?: "")
        FeatureRunDelegate(feature, this, manifest).execute()
    }

    /** Runs a feature a push opened; the push id lets a blog screen open that post. */
    fun runFeatureFromPush(manifest: MainManifestFeed?, feature: FeatureObject, onFinish: Delegate?, pushID: String?) {
        // Order matters: pushID must be set before runFeature so that screens built during it see
        // the ID, and lastRunTime is cleared so the 500 ms check cannot drop the push.
        this.pushID = pushID
        lastRunTime = 0
        runFeature(manifest, feature)
        // Cleared afterwards so that later ordinary taps do not carry this push's ID; onFinish
        // then runs whether or not the feature did anything.
        this.pushID = null
        onFinish?.execute()
    }

    /**
     * The map screens take an already parsed feed: it is downloaded and parsed here, and the screen opens
     * once it has arrived. The user's date range starts as the feed's own (epoch seconds).
     */
    private fun loadMapFeed(act: CoordinatorActivity, url: String, open: (MapV4Feed) -> Unit) =
        act.apiCoordinator.GET(url, object : ReturnDelegate<String> {
            // Moshi reads the body into MapV4Feed with the reflective Kotlin adapter, and the date
            // range is seeded before the screen opens.
            override fun receive(value: String) = open(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(MapV4Feed::class.java).fromJson(value)!!.apply {
                    // minDate is untyped, so Moshi gives a JSON number as a Double and false as a
                    // Boolean: 1500 becomes 1500L, while false or a missing value becomes 0.
                    userStartDate = (minDate as? Double)?.toLong() ?: 0L
                    userEndDate = (maxDate as? Double)?.toLong() ?: 0L
                })

            // On failure only a toast appears; no map screen opens.
            override fun error(error: String?) = act.displayToast("Couldn't load the map: $error")
        }, null, ArrayList(), "")

    /**
     * The feature type to screen table (listed in the README). Returns null for an unknown type.
     */
    fun getFragmentFromFeature(feature: FeatureObject?, manifest: MainManifestFeed?, usesToolbar: Boolean): BaseFragment? {
        if (feature == null) return null
        // Requires the runner's activity; a null mAct throws here.
        val act = mAct!!
        // A mutable copy; a feature with no subtypes gets an empty list, so every
        // subtypes.contains check below is false.
        val subtypes = ArrayList(feature.subtypes ?: listOf())
        // Every screen's arguments begin with title and toolbar, followed by the branch's own
        // pairs.
        fun args(vararg pairs: SerialPair<String, Any?>) = OCVArgs(
            SerialPair("title", feature.title), SerialPair("toolbar", usesToolbar), *pairs)
        // A shared "feed" pair carrying the feature URL, used by the feed-driven screens.
        val feed = SerialPair<String, Any?>("feed", feature.url)
        // Matches the type string exactly. Null or unlisted types give null, and so do "4" and
        // "gallery", which open their screen later, so a null return does not mean the type is
        // unknown. Some arguments use a fallback: forms use formDetailID before url, and submenus
        // use submenuID before url and look that id up in manifest.submenus. Blog adds pushID only
        // when one is set.
        return when (feature.type) {
            "1" -> ContactsFragment.newInstance(act, args(feed, SerialPair("name", feature.title)))
            "4" -> { loadMapFeed(act, feature.url ?: "") { mapFeed ->
                val mapArgs = args(SerialPair("mapFeed", mapFeed), SerialPair("subtypes", subtypes))
                // The "list" subtype selects the list screen; without it the map view opens. The
                // fragment is pushed here instead of being returned.
                act.fragmentCoordinator.newFragment(if (subtypes.contains("list")) MapListFragment2.newInstance(mapArgs, act)
                    else MapViewFragment2.newInstance(mapArgs, act))
            }; null }
            "5" -> FormFragment.newInstance(args(SerialPair("form", feature.formDetailID ?: feature.url),
                SerialPair("autofillFieldID", feature.formAutofillFieldID), SerialPair("adFeed", feature.adsFeed)), act)
            "7" -> WhereAmIFragment.newInstance(args(), act)
            "9" -> WeatherRadar.newInstance(args(SerialPair("lat", manifest?.defaultLat ?: ""),
                SerialPair("long", manifest?.defaultLong ?: "")), act)
            "13" -> EmergencyContactsFragment.newInstance(args(), act)
            "14" -> SexOffendersFragment.newInstance(args(feed, SerialPair("subtypes", subtypes),
                SerialPair("emptyDataTitle", feature.emptyDataTitle), SerialPair("agencyID", feature.agencyID),
                SerialPair("signupURL", feature.signupURL), SerialPair("formDetailID", feature.formDetailID),
                SerialPair("formAutofillFieldId", feature.formAutofillFieldID)), act)
            "16" -> SettingsFragment.newInstance(args(SerialPair("city", manifest?.defaultCity),
                SerialPair("vertical", manifest?.vertical)), act)
            "submenu" -> (feature.submenuID ?: feature.url).let { id ->
                SubmenuFragment.newInstance(args(SerialPair("submenu", manifest?.submenus?.get(id)), SerialPair("submenuID", id)), act)
            }
            "submenuTemplate" -> SubmenuTemplateFragment.newInstance(args(SerialPair("url", feature.url)), act)
            "blog" -> BlogFragment.newInstance(act, args(feed, SerialPair("blogDisclaimer", manifest?.blogDisclaimer),
                SerialPair("formDetailID", feature.formDetailID), SerialPair("formAutofillFieldID", feature.formAutofillFieldID),
                SerialPair("adFeed", feature.adsFeed), SerialPair("useSubmenuLayout", subtypes.contains("useSubmenuLayout")),
                SerialPair("openToWebView", subtypes.contains("openToWebView")), SerialPair("showDates", !subtypes.contains("hideDates")),
                *(pushID?.let { arrayOf(SerialPair<String, Any?>("pushID", it)) } ?: arrayOf())))
            "newsBlog" -> NewsBlogFragment.newInstance(act, args(feed, SerialPair("subtypes", subtypes),
                SerialPair("apiKey", manifest?.xAPIKey), SerialPair("appID", feature.appID)))
            "page" -> PageFragment.newInstance(args(feed, SerialPair("subtypes", subtypes),
                SerialPair("detailButton", feature.detailButton), SerialPair("adFeed", feature.adsFeed),
                *(if (subtypes.contains("about")) arrayOf(SerialPair<String, Any?>("about", true)) else arrayOf())), act)
            "webview" -> WebviewFragment.newInstance(args(SerialPair("link", feature.url)), act)
            "gallery" -> { act.apiCoordinator.GET(feature.url ?: "", object : ReturnDelegate<String> {
                override fun receive(value: String) {
                    // The element type is spelled out with Types.newParameterizedType because a
                    // generic List type cannot be named as a plain class; the body must be a JSON
                    // array.
                    val items = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter<List<GalleryItem>>(
                        Types.newParameterizedType(List::class.java, GalleryItem::class.java)).fromJson(value)!!
                    // The items go in as a Vector with index 0, so the gallery opens on its first
                    // picture.
                    act.fragmentCoordinator.newFragment(GalleryDetailFragment.newInstance(args(SerialPair("items", Vector(items)), SerialPair("index", 0)), act))
                }

                // Failure shows a toast and opens nothing.
                override fun error(error: String?) = act.displayToast("Couldn't load the gallery: $error")
            }, null, ArrayList(), ""); null }
            "pdf" -> PDFViewerFragment.newInstance(args(SerialPair("link", feature.url)), act)
            "calendar" -> CalendarFragment.newInstance(args(feed, SerialPair("emptyDataTitle", feature.emptyDataTitle),
                SerialPair("adFeed", feature.adsFeed)), act)
            "contact" -> SingleContactFragment.newInstance(args(feed, SerialPair("primaryColor", manifest?.primaryHex),
                SerialPair("singleLocation", subtypes.contains("singleLocation")),
                SerialPair("singlePerson", subtypes.contains("singlePerson")),
                SerialPair("911popup", subtypes.contains("911popup"))), act)
            "bloodPressure" -> BloodPressureFragment.newInstance(args(), act)
            "featureToggle" -> FeatureToggleFragment.newInstance(args(feed, SerialPair("appID", feature.appID)), act)
            "narcan" -> NarcanFragment.newInstance(args(feed, SerialPair("analyticsID", feature.analyticsName)), act)
            "wordGame" -> OCVGameFrag.newInstance(args(SerialPair("url", feature.url), SerialPair("xAPIKey", manifest?.xAPIKey ?: "")), act)
            "allInOne" -> AllInOneFragment.newInstance(args(SerialPair("isSearchOnly", subtypes.contains("searchOnly"))), act)
            "tagalongTrips" -> TagAlongTripsFragment.newInstance(args(), act)
            "weatherSettings" -> WeatherSettings.newInstance(args(SerialPair("usesToolbar", usesToolbar)), act)
            "pushHistory" -> PushHistoryFragment.newInstance(act, args(SerialPair("pushID", pushID)))
            "log" -> LogFragment.newInstance(act, args())
            "devFeedback" -> DevFeedbackFragment.newInstance(act, args())
            else -> null
        }
    }
}
