/*
 * Fetches the app's manifest from a remote service, applies its colours to a CoordinatorActivity
 * and caches it, falling back to a cached copy when a fetch fails. Each public fetch builds a
 * header list, POSTs it through mAct.apiCoordinator, and handles the reply in an anonymous
 * ReturnDelegate whose receive parses the body and whose error picks the fallback. Most paths
 * funnel into setAndConfigureManifest, which updates the two shared manifest fields, recolours the
 * activity and can write the "main" cache entry. setActivity must run before any method other than
 * parse, and before parse's success and cache paths as well, because those read the lateinit
 * activity field.
 */
package com.norvario.core.manifest

import android.content.pm.PackageManager
import android.graphics.Color
import android.util.Pair
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.models.ManifestAPIResponse
import com.norvario.core.models.getManifestFeed
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.squareup.moshi.JsonDataException
import cz.msebera.android.httpclient.StatusLine

/**
 * Process class for getting and setting the main Manifest.
 * Also applies the manifest's colors to the active activity.
 */
class ManifestParser {

    companion object {

        private var instance: ManifestParser? = null

        /**
         * Singleton instantiation and retrieval method.
         */
        fun getInstance(): ManifestParser {
            // Created lazily on the first call, and every later call returns that same instance.
            instance = instance ?: ManifestParser()
            return instance!!
        }

    }

    /**
     * The manifest last applied through setAndConfigureManifest; parse compares against it to
     * detect an unchanged reply.
     */
    @Volatile
    var appManifest: MainManifestFeed? = null

    /**
     * The manifest currently in use, which parseManifestMenuFeature can replace without touching
     * appManifest or the colours.
     */
    @Volatile
    var currentManifest: MainManifestFeed? = null

    /**
     * Set only by setActivity; parse uses its own parameter for headers and callbacks but still
     * reaches this field through setAndConfigureManifest.
     */
    private lateinit var mAct: CoordinatorActivity

    /**
     * Parse the Manifest. This POST call loads the manifest from either an API call or
     * cached resource. It will display a toast indicating that an error has occurred
     * if both loads do not work.
     *
     * @param mAct    Activity used for resources and API calls
     * @param onParse     Delegate to call on manifest load success
     */
    fun parse(mAct: CoordinatorActivity, onParse: Delegate) {
        val header = ArrayList<Pair<String, String>>()
        header.add(Pair("appID", mAct.resources.getString(R.string.app_id)))
        header.add(Pair("platform", "android"))


        try {

            val pInfo = mAct.packageManager.getPackageInfo(mAct.packageName, 0)
            // Dots become underscores, so a versionName of 1.2.3 is sent as 1_2_3.
            header.add(Pair("version", pInfo.versionName.toString().replace(".","_")))
            header.add(Pair("build", pInfo.versionCode.toString()))

        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package only drops the version and build headers; the request is still
            // sent.
            e.printStackTrace()
        }

        // The second argument pair travels apart from the header list, and every reply is handled
        // by receive, with failures sent to error.
        mAct.apiCoordinator.POST("https://manifest-service.example/dev/manifest", object: ReturnDelegate<Pair<StatusLine, String>> {

            override fun receive(value: Pair<StatusLine, String>?) {

                if(value == null) { error("No Response"); return }
                var feed: ManifestAPIResponse? = null

                try {
                    val response = value.second
                    feed = response.getManifestFeed()
                    // The key is stored before the manifest is applied, so it is kept even if
                    // configuration later fails.
                    mAct.setManifestKey(feed.results.manifestKey)
                }
                catch(e: Exception) {
                    OCVLog.e("Moshi Parsing Exception", e.message)
                    error("Parsing Error"); return
                }

                // Safe to unwrap because the catch above returns whenever parsing left feed unset.
                val manifest = feed!!.results.manifest

                // A reply equal to the already applied manifest is sent down the error path, which
                // reloads and reapplies the cached copy instead.
                if(appManifest != null && appManifest == manifest) { error("Default error"); return }

                val start = System.currentTimeMillis()

                // A colour the parser rejects takes the error path and its cached copy, as a
                // response that fails to parse does.
                try {
                    setAndConfigureManifest(manifest,true)
                }
                catch(e: Exception) {
                    error("Parsing Error"); return
                }

                // Reached with null only when the reply carried no manifest and none was applied
                // earlier; with an earlier one, that older manifest is kept and onParse still
                // runs.
                if(appManifest == null) {
                    mAct.displayToast("Error loading the app. Please try again later. Error Code: Lookup")
                    return
                }

                appManifest!!.isMainManifest = true

                // Only this success path posts onParse to the UI thread; the cache path below
                // calls it directly.
                mAct.runOnUiThread {
                    onParse.execute()
                }

                OCVLog.d(
                    "OCV - Information", "Manifest layout built successfully in " + (System.currentTimeMillis() - start) + "ms."
                )

            }

            override fun error(error: String) {

                // Any failure here, including a missing "main" entry or an unset activity field,
                // ends in the toast below, and onParse is not called.
                try {
                    // Attempt to load from the cache
                    loadManifestFromCache()

                    // The alert appears only when offline, so a cached fallback while online is
                    // shown without notice.
                    if(!mAct.networkCoordinator.checkInternet()) {
                        OCVDialog.createAlertDialog(mAct, "You are viewing cached content. Check your internet connection.")
                    }

                    onParse.execute()
                }

                catch(e: Exception) {
                    mAct.displayToast("You are not connected to the internet. Please check your connection and try again.")
                    OCVLog.e("OCV - Caching Error", "No cached manifest")
                }

            }

        }, Pair("x-api-key", mAct.resources.getString(R.string.aws_api_key)), header)

    }

    /**
     * Applies the manifest for a given key without caching it, and reports the outcome as the
     * string "Success" or "No Manifest".
     */
    fun parseManifestAPILogin(key: String?, delegate: ReturnDelegate<String>) {

        val header = ArrayList<Pair<String, String>>()
        header.add(Pair("appID", mAct.resources.getString(R.string.app_id)))
        header.add(Pair("manifestKey", key))

        mAct.apiCoordinator.POST("https://manifest-service.example/dev/manifest", object: ReturnDelegate<Pair<StatusLine, String>> {

            override fun receive(value: Pair<StatusLine, String>?) {

                if(value == null) { error("No Response"); return }

                try {
                    val response = value.second
                    val feed = response.getManifestFeed()
                    val manifest = feed.results.manifest
                    setAndConfigureManifest(manifest, false)
                    mAct.setManifestKey(feed.results.manifestKey)
                    // Sitting inside the try, an exception thrown by delegate.receive also leads
                    // to delegate.error.
                    delegate.receive("Success")
                }

                catch(e: Exception) {
                    error("No Manifest")
                }

            }

            override fun error(error: String) {
                OCVLog.e("OCV - Caching Error", "No cached manifest")
                delegate.error("No Manifest")
            }

        }, Pair("x-api-key", mAct.resources.getString(R.string.aws_api_key)), header)

    }

    /**
     * Swaps only currentManifest and leaves appManifest, the colours and the cache unchanged.
     */
    fun parseManifestMenuFeature(key: String?, delegate: Delegate) {

        val header = ArrayList<Pair<String, String>>()
        header.add(Pair("appID", mAct.resources.getString(R.string.app_id)))
        header.add(Pair("manifestKey", key))

        mAct.apiCoordinator.POST("https://manifest-service.example/dev/manifest", object: ReturnDelegate<Pair<StatusLine, String>> {

            override fun receive(value: Pair<StatusLine, String>?) {

                if(value == null) { error("No Response"); return }

                val response = value.second
                // With no try here, a parsing exception propagates out of receive instead of
                // reaching error.
                val feed = response.getManifestFeed()
                currentManifest = feed.results.manifest
                mAct.setManifestKey(feed.results.manifestKey)
                delegate.execute()

            }

            // The delegate is never called on failure, so callers get no completion signal.
            override fun error(error: String) {
                mAct.displayToast("You are not connected to the internet. Please check your connection and try again.")
                OCVLog.e("OCV - Caching Error", "No cached manifest")
            }

        }, Pair("x-api-key", mAct.resources.getString(R.string.aws_api_key)), header)

    }

    fun parseAllInOneLogin(key: String?, delegate: ReturnDelegate<String>) {

        val header = ArrayList<Pair<String, String>>()
        header.add(Pair("appID", mAct.resources.getString(R.string.app_id)))
        header.add(Pair("key", key))
        header.add(Pair("platform", "android"))
        // The feature set version is fixed in this header rather than read from the package.
        header.add(Pair("featureSetVersion", "3.5.0"))

        mAct.apiCoordinator.POST("https://allinone-service.example/dev/allinone", object: ReturnDelegate<Pair<StatusLine, String>> {

            override fun receive(value: Pair<StatusLine, String>?) {

                if(value == null) { error("No Response"); return }

                try {
                    val response = value.second
                    val feed = response.getManifestFeed()
                    val manifest = feed.results.manifest
                    setAndConfigureManifest(manifest, false)
                    // Both the key and the manifest are cached so that error below can reapply the
                    // last manifest reached this way.
                    mAct.transactionCoordinator.cache("manifest", "allInOnePublicKey", key)
                    mAct.transactionCoordinator.cache("manifest", "allInOnePublicManifest", manifest)
                    mAct.setManifestKey(feed.results.manifestKey)
                    delegate.receive("Success")
                }

                catch(e: Exception) {
                    error("No Manifest")
                }

            }

            override fun error(error: String) {

                try {

                    // A missing or differently typed cached value makes the cast throw, which ends
                    // in delegate.error.
                    val manifest = mAct.transactionCoordinator.load("manifest", "allInOnePublicManifest") as MainManifestFeed
                    setAndConfigureManifest(manifest, false)

                    if(!mAct.networkCoordinator.checkInternet()) {
                        OCVDialog.createAlertDialog(mAct, "You are viewing cached content. Check your internet connection.")
                    }

                    delegate.receive("Success")

                }

                catch(e: Exception) {
                    OCVLog.e("OCV - Caching Error", "No cached manifest")
                    delegate.error("No Manifest")
                }

            }

        }, Pair("x-api-key", mAct.resources.getString(R.string.aws_api_key)), header)

    }

    /**
     * A null manifest is ignored entirely. Both fields are set before the colour is parsed, so a
     * colour that Color.parseColor rejects leaves them updated, but the activity is not recoloured
     * and nothing is cached.
     */
    fun setAndConfigureManifest(manifest: MainManifestFeed?, cache: Boolean) {

        if(manifest != null) {
            appManifest = manifest
            currentManifest = manifest
            mAct.setAppColor(Color.parseColor(manifest.primaryHex))
            if(!mAct.isNullOrEmpty(manifest.navBarTextColor))
                mAct.setNavBarTextColor(manifest.navBarTextColor)
            // Only parse passes true, so the "main" entry holds the last manifest applied through
            // parse.
            if(cache) mAct.transactionCoordinator.cache("manifest", "main", manifest)

        }

    }

    /**
     * Fallback that loads the main manifest from cache to display information to the user.
     * Called when a live API call fails.
     */
    internal fun loadManifestFromCache() {
        // Reads the entry written by setAndConfigureManifest with cache set to true, reapplying it
        // without writing it again.
        val manifest = mAct.transactionCoordinator.load("manifest", "main") as MainManifestFeed
        setAndConfigureManifest(manifest, false)
    }

    /**
     * Must be called before any method that reads the activity field; a later call replaces the
     * activity used for every later request.
     */
    fun setActivity(mAct: CoordinatorActivity) {
        this.mAct = mAct
    }

}
