/*
 * Loads a department directory from a remote endpoint, merges in cached favorites, cached
 * push-channel states and the device location, and keeps an observable list sorted for display.
 * The init block reads two cache entries and posts the app id. The response callback then fills
 * departmentsList, snapshots it into immutableDepartmentsList, sets distances and flags, and sorts
 * favorites first, then by distance. Search rebuilds the shown list from that snapshot, so it
 * finds nothing until the response has been handled. The favorite and push methods change the
 * shared lists and write them back under the same cache keys that init reads.
 */
package com.norvario.core.features.all_in_one

import android.location.Location
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvario.core.R
import com.norvario.core.error.OCVLog
import com.norvario.core.features.push_3.Push3Handler
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.transactions.ReturnDelegate
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.msebera.android.httpclient.StatusLine
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * All work starts in init, so building the view model is enough to begin the load; the activity is
 * passed again to each later method instead of being stored.
 */
class AllInOneViewModel(mAct: ManifestActivity) : ViewModel() {

    /**
     * Observable list that the UI shows; the callback, the sorts and the search clear and refill
     * it in place.
     */
    var departmentsList = listOf<AllInOneDepartment>().toMutableStateList()
    /**
     * Ids of favorite departments, restored from the cache and stays null when nothing was cached.
     */
    var departmentFavoritesList : MutableList<String>? = null
    var pushChannelList : MutableList<AllInOnePublicPushConfig>? = mutableListOf()
    var userLocation: Pair<Double, Double>? = null
    /**
     * Full unfiltered list that search filters from; it holds the same department objects as the
     * shown list, so distances and flags set later are seen through both.
     */
    var immutableDepartmentsList = listOf<AllInOneDepartment>()

    init {
        viewModelScope.launch {
            val favoriteLookup = mAct.transactionCoordinator.load(
                "AllInOnePublic",
                "CachedFavorites"
            )
            // Unchecked cast: the cache returns an untyped value, and null passes through as null.
            departmentFavoritesList = favoriteLookup as MutableList<String>?

            val channelLookup = mAct.transactionCoordinator.load(
                "AllInOnePublic",
                "CachedPushRegistrations"
            )
            // Loaded before the POST is issued, so the response callback can match channels to
            // departments.
            pushChannelList = channelLookup as MutableList<AllInOnePublicPushConfig>?

            val appID = mAct.resources.getString(R.string.app_id)
            // The request body carries only the app id as a key/value pair.
            val listCall = arrayListOf<android.util.Pair<String, String>>()
            listCall.add(android.util.Pair("appID", appID))

            mAct.apiCoordinator.POST("https://allinone-api.example/dev/allinonelist", object:
                ReturnDelegate<android.util.Pair<StatusLine, String?>> {
                override fun receive(value: android.util.Pair<StatusLine, String?>?) {
                    val searchResponseData = value?.second
                    if(searchResponseData != null) {
                        try {
                            val result = getAllInOneDepartmentList(searchResponseData).results
                            val fullList = result.allInOne

                            departmentsList.clear()
                            for (entry in fullList)
                                departmentsList.add(
                                    AllInOneDepartment(
                                        entry.title, entry.subtitle, entry.id,
                                        entry.image, entry.lat, entry.long
                                    )
                                )

                            // Taken before sorting, so the snapshot keeps the order in which the
                            // server returned the departments.
                            immutableDepartmentsList = departmentsList.toList()

                            if (departmentsList.size > 1) {
                                departmentsList.sortBy{
                                    dept -> dept.title
                                }
                            }

                        } catch (e : Exception){
                            OCVLog.e("Moshi Parsing Exception", e.message)
                            // This routes parse failures, a body that is no JSON or a literal
                            // null included, to the same handler as network failures. The return
                            // skips the location and sorting steps.
                            error(e.message ?: "Parsing Error")
                            return
                        }

                        // The fix is read right after the request; whatever latLon holds at that
                        // moment is used.
                        mAct.locationCoordinator.askForLocation()
                        val latLon = mAct.locationCoordinator.latLon
                        // Without a location fix the distances stay unset and the title order stays.
                        userLocation = if (latLon != null) Pair(latLon.first, latLon.second) else null

                        for (dept in departmentsList) {
                            if (userLocation != null) {
                                val results = FloatArray(1)
                                // distanceBetween writes meters into results[0]; for example
                                // 1609.344 m times 0.00062137119 gives 1.00.
                                Location.distanceBetween(userLocation!!.first, userLocation!!.second, dept.lat, dept.long, results)
                                // meters to miles, rounded to two decimals
                                dept.formattedDistance = String.format(Locale.US, "%.2f", results[0]*0.00062137119).toDouble()
                            }

                            // A favorite can only turn on here, never off, so a department object
                            // already marked stays marked.
                            if(departmentFavoritesList?.any{it == dept.id} == true){
                                dept.isFavorite.value = true
                            }

                            // When there are no cached channels, continue skips straight to the
                            // next department.
                            for(channel in pushChannelList ?: continue){
                                if(channel.departmentID == dept.id){
                                    dept.isPushRegistered.value = channel.isRegistered
                                    break
                                }
                            }
                        }

                        // The sort is stable, so departments with equal distance keep the title
                        // order set earlier.
                        sortDepartmentList(DepartmentSortType.LOCATION)
                    }
                    else {
                        error("Response was null")
                    }
                }

                // Every failure path (null body, parse error) ends here, and each one shows the
                // same connectivity toast.
                override fun error(error: String) {
                    mAct.displayToast("You are not connected to the internet. Please check your connection and try again.")
                    OCVLog.e("OCV - Caching Error", "No cached departments list")
                }
            }, android.util.Pair("x-api-key", mAct.resources.getString(R.string.aws_api_key)), listCall)
        }
    }

    fun addFavoriteToCache(mAct: ManifestActivity, dept: AllInOneDepartment){
        if(departmentFavoritesList == null){
            departmentFavoritesList = mutableListOf<String>()
        }

        // No duplicate check, so an id can be stored twice.
        departmentFavoritesList!!.add(dept.id)

        mAct.transactionCoordinator.cache(
            "AllInOnePublic",
            "CachedFavorites", departmentFavoritesList!!)
    }

    fun removeFavoriteFromCache(mAct: ManifestActivity, dept: AllInOneDepartment){
        // removeIf drops every matching entry, so an id that was added twice goes away in one
        // call; if the list is null, the null is cached.
        departmentFavoritesList?.removeIf{it == dept.id}

        mAct.transactionCoordinator.cache(
            "AllInOnePublic",
            "CachedFavorites", departmentFavoritesList)
    }

    fun addPushRegistration(mAct: ManifestActivity, dept: AllInOneDepartment){
        if(pushChannelList == null){
            pushChannelList = mutableListOf()
        }

        // Only flips a channel entry that already exists for the department; no new entry is
        // created here.
        val pushChannel = pushChannelList!!.firstOrNull{ it.departmentID == dept.id}
        if(pushChannel != null){
            pushChannel.isRegistered = true
            dept.isPushRegistered.value = true

            Push3Handler.registerHiddenChannelList(mAct, listOf(pushChannel.pushChannelName))
        } else {
            mAct.runOnUiThread{
                mAct.displayToast("There was an error registering for the channel")
            }
        }

        // The list is written back whether or not a channel was found.
        mAct.transactionCoordinator.cache(
            "AllInOnePublic",
            "CachedPushRegistrations", pushChannelList
        )
    }

    /**
     * If no entry matches, nothing is deregistered, but the list is still cached again.
     */
    fun removePushRegistration(mAct: ManifestActivity, dept: AllInOneDepartment){
        val pushChannel = pushChannelList?.firstOrNull{ it.departmentID == dept.id}
        if(pushChannel != null){
            pushChannel.isRegistered = false
            dept.isPushRegistered.value = false

            Push3Handler.deregisterHiddenChannelList(mAct, listOf(pushChannel.pushChannelName))
        }

        mAct.transactionCoordinator.cache(
            "AllInOnePublic",
            "CachedPushRegistrations", pushChannelList
        )
    }

    /**
     * Reports whether a channel entry exists at all, not whether it is registered: an entry with
     * isRegistered false still returns true.
     */
    fun checkPushRegistration(mAct: ManifestActivity, dept: AllInOneDepartment): Boolean {
        if(pushChannelList == null){
            pushChannelList = mutableListOf()
        }

        val pushChannel = pushChannelList!!.firstOrNull{ it.departmentID == dept.id}
        return pushChannel != null
    }

    /**
     * Every sort puts favorites first: !isFavorite is false for them, and false orders before
     * true.
     */
    fun sortDepartmentList(sortType: DepartmentSortType){
        when(sortType){
            DepartmentSortType.TITLE -> {
                departmentsList.sortWith(
                    compareBy<AllInOneDepartment> { !it.isFavorite.value }
                        .thenBy { it.title }
                )
            }
            DepartmentSortType.CITY -> {
                departmentsList.sortWith(
                    compareBy<AllInOneDepartment> { !it.isFavorite.value }
                        .thenBy { it.subtitle}
                )
            }
            DepartmentSortType.LOCATION -> {
                departmentsList.sortWith(
                    compareBy<AllInOneDepartment> { !it.isFavorite.value }
                        .thenBy { it.formattedDistance }
                )
            }
        }
    }

    /**
     * Reloads the shown list from the full snapshot for the search text and sort index. Search-only
     * mode needs nothing more here: the list hides non-favourites while the search is empty.
     */
    fun loadDepartments(mAct: ManifestActivity, isSearchOnly: Boolean, searchText: String, sortIndex: Int) {
        // Only the search text and sort index are used; the activity and isSearchOnly are not
        // read.
        searchFilterDepartments(searchText, sortIndex)
    }

    /**
     * The match ignores case: searching "Oak" keeps a department whose subtitle is "Oakville". An
     * empty search text matches every department, because any string contains "".
     */
    fun searchFilterDepartments(searchText: String, sortIndex : Int){
        departmentsList.clear()
        val searchLower = searchText.lowercase()

        for(dept in immutableDepartmentsList){
            if(dept.title.lowercase().contains(searchLower) || dept.subtitle.lowercase().contains(searchLower)){
                departmentsList.add(dept)
            }
        }

        // Any index other than 0, 1 or 2 leaves the filtered list in the snapshot's order, which
        // is the server's order.
        when(sortIndex){
            0 -> {
                sortDepartmentList(DepartmentSortType.TITLE)
            }
            1 -> {
                sortDepartmentList(DepartmentSortType.CITY)
            }
            2 -> {
                sortDepartmentList(DepartmentSortType.LOCATION)
            }
        }
    }
}

/**
 * A new Moshi instance with reflection-based Kotlin support is built on every call.
 */
fun getAllInOneDepartmentList(str: String): AllInOneResponse{
    val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    // fromJson returns null for a JSON null body; the !! turns that into an exception, which the
    // caller's catch handles.
    return moshi.adapter(AllInOneResponse::class.java).fromJson(str)!!
}
