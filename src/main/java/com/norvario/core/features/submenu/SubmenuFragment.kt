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
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.SliderFeed
import com.norvario.core.models.SubmenuItem
import com.norvario.core.models.SubmenuObject
import com.norvario.core.parsers.SliderController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

/**
 * Fragment: Implements an old submenu without a template source. This loads the old style submenu, converts it to a modern one, and displays
 * a UI contained in the original JSON file.
 */
class SubmenuFragment : OCVFragment() {


    override fun onViewInflated() {

        // Set args
        val config = arguments.get("submenu") as SubmenuObject
        val id = arguments.get("submenuID") as String

        // Set views
        val background = findViewById<ImageView>(R.id.submenu_background_image)
        val content = findViewById<LinearLayout>(R.id.submenu_linear)
        val bg = findViewById<FrameLayout>(R.id.submenu_background)

        // Get Manifest
        val currentManifest = (mAct as ManifestActivity).parser.currentManifest

        /**
         * Lambda to get features
         */
        val getFeature: (String) -> FeatureObject = { featureName -> currentManifest?.features?.get(featureName) ?: run {
            // A missing feature shows a toast and returns an empty FeatureObject, so the rest of
            // the submenu still builds.
            mAct.displayToast("Unable to find feature with id \"$featureName\"")
            FeatureObject()
        }}

        val sections = config.sections
        // A submenu with no sections is in the old format. It is converted first and built from
        // the delegate, because conversion may have to wait for a slider download.
        if (sections == null || sections.isEmpty()) {
            convertOldFeed(config) {
                buildSubmenu(mAct, config, id, content, bg, background, getFeature)
            }
        } else {
            buildSubmenu(mAct, config, id, content, bg, background, getFeature)
        }
    }

    /**
     * Converts the old submenu into the new submenu format.
     */
    private fun convertOldFeed(submenu: SubmenuObject, delegate: Delegate) {
        try {
            val newSections = mutableListOf<SubmenuItem>()

            // Get slider and add to sections
            val slider = submenu.slider
            if (!slider.isNullOrEmpty()) {
                val sliderController = SliderController(mAct)
                sliderController.download(submenu.slider, object : ReturnDelegate<SliderFeed> {
                    override fun receive(value: SliderFeed) {
                        // Obtain slider images and add to sections
                        val data = value.data
                        // Inside this object, error() calls the member below, so an empty feed
                        // only shows the toast. Only the first slider image is used.
                        if (data.isNullOrEmpty()) { error("No content"); return }
                        val imageURL = data[0]

                        // Add to sections
                        newSections.add(SubmenuItem("center", null, null, null, null, null, null, null, "fill", null, null, null, "image", imageURL, null))
                        finishConverting(submenu, newSections, delegate)
                    }

                    // This only shows a toast. The delegate is not run, so no submenu is built.
                    override fun error(error: String) {
                        mAct.displayToast("Submenu slider not setup correctly")
                    }
                })
            } else {
                finishConverting(submenu, newSections, delegate)
            }

        } catch (error: Exception) {
            // Catches exceptions thrown while this call runs, such as the null items list in
            // finishConverting when there is no slider.
            mAct.displayToast("Submenu does not contain a valid sections or items object.")
        }

    }

    /**
     * Finishes converting the submenu to modern form.
     */
    internal fun finishConverting(submenu: SubmenuObject, newSections: MutableList<SubmenuItem>, delegate: Delegate) {
        // Get Manifest
        val currentManifest = (mAct as ManifestActivity).parser.currentManifest

        // Load each item and add to sections
        val items = submenu.items!!
        // Item order is kept. A feature missing from the manifest still gets a section, with null
        // colors.
        items.forEach {
            val feature = currentManifest?.features?.get(it)
            newSections.add(SubmenuItem(
                    "center",
                    feature?.iconHex,
                    feature?.backgroundHex,
                    feature?.backgroundHex,
                    null,
                    null,
                    null,
                    null,
                    "fill",
                    null,
                    feature?.textHex,
                    null,
                    "feature",
                    it,
                    null
            ))
        }

        // Add new sections to submenu
        submenu.sections = newSections.toList()

        // Add necessary values to submenu
        if (!submenu.bgHex.isNullOrEmpty()) submenu.backgroundHex = submenu.bgHex
        submenu.backgroundImageURL = submenu.imageURL
        // The alpha string is parsed as a number, so "0.5" becomes 0.5. Non-numeric text throws.
        if (submenu.imageAlpha.isNotEmpty()) submenu.backgroundImageAlpha = submenu.imageAlpha.toDouble()

        // Call delegate
        delegate.execute()
    }


    override fun setLayoutID() {
        layoutID = R.layout.submenu_root
    }

    companion object {
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = SubmenuFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.arguments = bundle
            return frag
        }
    }

    override fun onClick(view: View) {

    }
}
