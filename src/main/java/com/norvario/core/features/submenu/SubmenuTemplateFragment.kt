/*
 * Downloads a submenu template from the "url" argument and builds it with buildSubmenu once the
 * download returns. The template carries its own feature map, which is searched before the app
 * manifest when a section names a feature. The template URL stands in for the submenu id when
 * buildSubmenu checks the tab bar.
 */
package com.norvario.core.features.submenu

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.SubmenuTemplate
import com.norvario.core.parsers.SubmenuTemplateController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

/**
 * Fragment: Creates a Submenu template fragment that displays the submenu downloaded from the URL passed in the arguments of the feature.
 */
class SubmenuTemplateFragment: OCVFragment() {

    /**
     * Downloaded submenu template
     */
    lateinit var feed: SubmenuTemplate


    /**
     * feed is assigned only in receive, so build runs only after a non-null template arrives.
     */
    override fun onViewInflated() {
        // Set args
        val url = arguments.get("url") as String

        // Download template
        val controller = SubmenuTemplateController(mAct)
        controller.download(url, object : ReturnDelegate<SubmenuTemplate> {
            override fun receive(value: SubmenuTemplate?) {
                if (value != null) {
                    this@SubmenuTemplateFragment.feed = value
                    build()
                } else {
                    // This call resolves to the anonymous object's error method, so a null
                    // template is logged and nothing is built.
                    error("Submenu Template Request Returned Null")
                }

            }

            override fun error(error: String) {
                OCVLog.e("OCV - Key not found", error)
            }
        })
    }

    /**
     * Builds submenu
     */
    private fun build() {
        // Set args
        val submenu = feed.submenu
        val features = feed.features

        // Set views
        val background = findViewById<ImageView>(R.id.submenu_background_image)
        val content = findViewById<LinearLayout>(R.id.submenu_linear)
        val bg = findViewById<FrameLayout>(R.id.submenu_background)

        // Get Manifest
        val currentManifest = (mAct as ManifestActivity).parser.currentManifest

        /**
         * Lambda to get features
         */
        val getFeature: (String) -> FeatureObject = { featureName -> features?.get(featureName) ?: currentManifest?.features?.get(featureName) ?: run {
            // Template features win over manifest features of the same name. A name found in
            // neither shows a toast and yields an empty FeatureObject.
            mAct.displayToast("Unable to find feature with id \"$featureName\"")
            FeatureObject()
        }}

        // Build submenu
        val templateURL = arguments.get("url") as String
        // Passing the URL lets buildSubmenu hide widget toolbars when a tab's feature has this
        // URL.
        buildSubmenu(mAct, submenu, templateURL, content, bg, background, getFeature)
    }

    override fun setLayoutID() {
        layoutID = R.layout.submenu_root
    }

    companion object {
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = SubmenuTemplateFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.arguments = bundle
            return frag
        }
    }

    /**
     * Section views carry their own click listeners, so this does nothing.
     */
    override fun onClick(view: View?) {

    }
}
