/*
 * Lists the manifest's digest entries on a list-widget page. The digest url is fetched through the
 * activity's API coordinator with an x-api-key header. The response is read as a JSON array, and
 * each entry becomes a row that runs its manifest feature when tapped. It needs a ManifestActivity
 * host whose manifest is already loaded.
 */
package com.norvario.core.widget.views

import android.os.Bundle
import android.util.Pair
import android.widget.LinearLayout
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import org.json.JSONArray

/**
 * The app's digest (manifest "digest": {"title", "url"}): the digest feed is fetched with the API
 * key and is a JSON array of {"title", "description", "featureID"}; tapping an entry runs its
 * feature.
 */
class DigestWidget : OCVFragment() {

    override fun onViewInflated() {
        // This throws if the host is not a ManifestActivity or if its manifest has not been parsed
        // yet.
        val manifest = (mAct as ManifestActivity).parser.appManifest!!
        // Without a digest, the method returns before setting the title or fetching anything, so
        // the page stays blank.
        val digest = manifest.digest ?: return
        findViewById<TextView>(R.id.widgetTitle).text = digest.title
        mAct.apiCoordinator.GET(digest.url, object : ReturnDelegate<String> {
            override fun receive(response: String?) {
                val list = view?.findViewById<LinearLayout>(R.id.widgetList) ?: return
                // A response that is not a JSON array throws here, inside the callback.
                val entries = JSONArray(response)
                for (i in 0 until entries.length()) {
                    val entry = entries.getJSONObject(i)
                    // A missing featureID reads as "", and an id the manifest does not know gives
                    // null; either way the row can't be tapped.
                    val feature = manifest.features[entry.optString("featureID")]
                    list.addWidgetRow(entry.optString("title"), entry.optString("description"), false,
                        feature?.let { { ManifestActionRunner.getInstance(mAct).runFeature(manifest, it) } })
                }
            }

            override fun error(error: String?) {}
        }, Pair("x-api-key", arguments?.get("apiKey") as String), ArrayList(), "")
    }

    override fun setLayoutID() {
        layoutID = R.layout.list_widget_layout
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = DigestWidget()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }
}
