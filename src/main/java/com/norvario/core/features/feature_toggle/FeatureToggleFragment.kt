/*
 * Shows one feature picked remotely: the feed URL in the arguments is reduced to a blog key, the
 * first page of that blog is fetched, and the first entry's extra supplies a feature ID. That ID
 * is looked up in the activity's app manifest, turned into a fragment by ManifestActionRunner and
 * added to fraggy_container, and the feature is cached under "feature_toggle"/"feature". When the
 * request fails or returns nothing, the cached feature is shown instead, or a toast if none was
 * cached. The loading indicator starts in onViewInflated and is stopped by the UI-thread branches
 * of the callback, and each problem is reported through a numbered code in errorHandling.
 */
package com.norvario.core.features.feature_toggle

import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.BlogExtra
import com.norvario.core.models.BlogFeed
import com.norvario.core.models.BlogItem
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.parseExtra
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.ArrayList
import java.util.Vector

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class FeatureToggleFragment : OCVFragment() {
    
    private val TAG = "FeatureToggleFragment - "
    
    override fun onViewInflated() {
        // Started before the request, and stopped later from the callback's UI-thread branches.
        mAct!!.startLoading()
        
        try {
            // "feed" is cast to a non-null String while appID may be null; if the cast or the
            // parsing throws, the exception is swallowed here and no request is sent.
            parseBlogFeed(arguments?.get("feed") as String, arguments?.get("appID") as String?)
        } catch (e: Exception) {
        }
    }
    
    private fun parseBlogFeed(feed: String, appID: String?) {
        
        // Worked examples: ".../blog_abc.json" gives "blog_abc", ".../news.json" gives "news", and
        // ".../news" gives "news".
        val blogKey: String = when {
            feed.contains("blog_") -> {
                feed.substring(feed.indexOf("blog_"), feed.indexOf(".json"))
            }
            feed.contains(".json") -> {
                feed.substring(feed.lastIndexOf("/") + 1, feed.indexOf(".json"))
            }
            else -> {
                feed.substring(feed.lastIndexOf("/") + 1)
            }
        }
        
        //start blog fetch
        val queries: ArrayList<Pair<String, String>> = ArrayList()
        // Asks for the first page of up to 250 entries of type "normal", sorted by ascending date.
        queries.add(Pair("blogKey", blogKey))
        queries.add(Pair("limit", "250"))
        queries.add(Pair("sort", "dateAsc"))
        queries.add(Pair("type", "normal"))
        queries.add(Pair("page", "1"))
        
        // The header pair, the query list and appID go along with the delegate, whose receive or
        // error method handles the outcome.
        mAct!!.apiCoordinator.GET("https://blog-api.example/dev/paginatedBlog/",
            object : ReturnDelegate<String> {
                override fun receive(value: String?) {
                    
                    // A null or empty body counts as a failure and takes the fallback path.
                    if (value.isNullOrEmpty()) {
                        mAct.runOnUiThread {
                            // The user may have left the screen before the answer came.
                            if (!isAdded) {
                                mAct.stopLoading()
                                return@runOnUiThread
                            }
                            // Code 5 only logs, because the cached feature may still be shown
                            // below.
                            errorHandling(5)
                            
                            // Fall back to the last feature that was shown successfully
                            if (mAct.transactionCoordinator.load("feature_toggle", "feature") != null) {
                                // The FeatureObject read here is the one cached after the last
                                // successful add further down.
                                val frag = ManifestActionRunner.getInstance(mAct).getFragmentFromFeature(
                                    mAct.transactionCoordinator.load("feature_toggle", "feature") as FeatureObject,
                                    (mAct as ManifestActivity).parser.appManifest!!, usesToolbar
                                )
                                // When there is saved state, nothing is added, so a second copy is
                                // not stacked on top of the fragment that the fragment manager
                                // restores.
                                if (savedInstanceState == null && frag != null) {
                                    parentFragmentManager.beginTransaction().add(R.id.fraggy_container, frag).commitAllowingStateLoss()
                                }
                                mAct.stopLoading()
                            } else {
                                mAct.stopLoading()
                                errorHandling(4)
                            }
                        }
                    } else {
                        
                        // Moshi tries adapters in the order they were added, so the two custom
                        // adapters take precedence over the reflective Kotlin factory.
                        val moshi: Moshi = Moshi.Builder().add(AnyBlogExtraMoshiAdapter()).add(StringArrayListMoshiAdapter()).add(KotlinJsonAdapterFactory()).build()
                        val adapter: JsonAdapter<BlogFeed> = moshi.adapter(BlogFeed::class.java)
                        // The body is parsed on the callback's thread, and only the UI work is
                        // posted to the UI thread.
                        val feed: BlogFeed = adapter.fromJson(value)!!
        
                        mAct!!.runOnUiThread {
                            // The user may have left the screen before the answer came.
                            if (!isAdded) {
                                mAct.stopLoading()
                                return@runOnUiThread
                            }
                            val entries: Vector<out BlogItem> = Vector(feed.entries)
                            var frag: BaseFragment? = null
                            
                            // Only the first entry is used; when there are several, code 0 is
                            // logged and processing still goes on with entries[0].
                            if (entries.size > 0) {
                            
                                if (entries.size > 1) {
                                    errorHandling(0)
                                }
                                
                                val item = entries[0]
    
                                // A null extra only logs code 1; its string form "null" then makes
                                // JSONObject throw, the catch leaves extra null, and the path ends
                                // in code 4.
                                if (item.extra == null) {
                                    errorHandling(1)
                                }
    
                                var extra: BlogExtra? = null
                                var featureID: String? = null
                                try {
                                    // The extra's string form is parsed and re-serialised as JSON
                                    // text before parseExtra; on any failure extra stays null.
                                    val extraJson = JSONObject(item.extra.toString()).toString()
                                    extra = extraJson.parseExtra()
                                } catch (e: Exception) {
                                    
                                }
    
                                featureID = extra?.featureID
                                
                                if (featureID != null) {
                                    // The feature ID must be a key in the manifest's features map,
                                    // otherwise code 3 is reported and no fragment is built.
                                    if ((mAct as ManifestActivity).parser.appManifest!!.features.containsKey(extra!!.featureID)) {
                                        val feature = (mAct as ManifestActivity).parser.appManifest!!.features[extra.featureID]
                                        frag = ManifestActionRunner.getInstance(mAct).getFragmentFromFeature(feature, (mAct as ManifestActivity).parser.appManifest!!, usesToolbar)
                                        
                                        // The feature is cached only after its fragment has been
                                        // added, so the fallback always shows the last feature
                                        // that was actually displayed.
                                        if (savedInstanceState == null && frag != null) {
                                            parentFragmentManager.beginTransaction().add(R.id.fraggy_container, frag).commitAllowingStateLoss()
                                            mAct.transactionCoordinator.cache("feature_toggle", "feature", feature)
                                        } else {
                                            errorHandling(2)
                                        }
                                    } else {
                                        errorHandling(3)
                                    }
                                    
                                    // Loading stops here whatever the outcome of the lookup above.
                                    mAct!!.stopLoading()
                                } else {
                                    mAct.stopLoading()
                                    errorHandling(4)
                                }
                                
                            } else {
                                mAct.stopLoading()
                                errorHandling(4)
                            }
                        }
                    }
                    
                }
                
                // After logging, the error is passed on as receive(null), so it takes the same
                // cached-feature-or-message path as an empty answer.
                override fun error(error: String) {
                    Log.e(TAG, "parseBlogFeed() - error: $error")
                    // Handled like an empty answer: the last shown feature, else a message.
                    receive(null)
                }
            }, Pair("x-api-key", "noApiKey"), queries, appID
        )
    }
    
    /**
     * Codes 0, 1 and 5 only log, while codes 2, 3 and 4 also show a toast to the user.
     */
    private fun errorHandling(which: Int) {
        when (which) {
            0 -> {
                Log.e(TAG, "parseBlogFeed() - receive: More than one visible feature in Control Panel")
            }
            1 -> {
                Log.e(TAG, "parseBlogFeed() - receive: Feature Toggle is not set up correctly. No features in extras")
            }
            2 -> {
                mAct.displayToast("Feature Toggle cannot find feature within the FeatureSet")
                Log.e(TAG, "parseBlogFeed() - beginTransaction: frag is null (feature exists in Control Panel but not in ManifestActionRunner)")
            }
            3 -> {
                mAct.displayToast("Feature Toggle is not set up correctly")
                Log.e(TAG, "parseBlogFeed() - receive: Feature Toggle cannot find this feature within data received from Control Panel")
            }
            4 -> {
                mAct.displayToast("Nothing is being displayed at this time")
                Log.e(TAG, "parseBlogFeed() - receive: ReturnDelegate value is null")
            }
            5 -> {
                Log.e(TAG, "parseBlogFeed() - receive: ReturnDelegate value is null")
            }
        }
    }
    
    override fun setLayoutID() {
        layoutID = R.layout.feature_toggle_frag
    }
    
    override fun onClick(v: View?) {}
    
    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val f = FeatureToggleFragment()
            f.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            f.arguments = bundle
            return f
        }
    }
}
