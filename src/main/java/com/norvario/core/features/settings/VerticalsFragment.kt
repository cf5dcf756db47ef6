/*
 * Lists seven fixed suites, each as a "built by" image with its name below, and adds "(this app)"
 * to the name whose key equals the manifest's vertical. setLayoutID supplies the layout and
 * header; onViewInflated then appends an image and a title per suite to verticals_list, in list
 * order. newInstance stores the args in the bundle under "args".
 */
package com.norvario.core.features.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.utility.OCVArgs

/**
 * Opened from the settings "Vertical" row: the vendor's suites, each with its "built by" image,
 * the one this app belongs to (the manifest's "vertical") marked as current.
 */
class VerticalsFragment : OCVFragment() {

    /**
     * Each Triple is (manifest vertical key, drawable, shown name), and this order is the order on
     * screen.
     */
    private val verticals = listOf(
        Triple("theFireDepartmentApp", R.drawable.buildby_fire, "Vendor Rescue Suite"),
        Triple("thePoliceApp", R.drawable.buildby_police, "Vendor Patrol Suite"),
        Triple("theGovApp", R.drawable.buildby_gov, "Vendor Civic Suite"),
        Triple("myEMAApp", R.drawable.buildby_ema, "Vendor Emergency Suite"),
        Triple("thePublicHealthApp", R.drawable.buildby_publichealth, "Vendor Wellness Suite"),
        Triple("theSheriffApp", R.drawable.buildby_sheriff, "Vendor Deputy Suite"),
        Triple("myOCV", R.drawable.buildby_ocv, "Vendor Suite"))

    override fun setLayoutID() {
        layoutID = R.layout.verticals_frag
        header = "Verticals"
    }

    override fun onViewInflated() {
        // The host must be a ManifestActivity. If the vertical matches none of the keys, no suite
        // is marked.
        val current = (mAct as ManifestActivity).getManifest().vertical
        val list = findViewById<LinearLayout>(R.id.verticals_list)
        for ((key, image, name) in verticals) {
            val icon = ImageView(mAct)
            icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), image))
            icon.contentDescription = "Built by $name"
            icon.layoutParams = LinearLayout.LayoutParams(mAct.getDP(200), mAct.getDP(50))
            list.addView(icon)

            val title = TextView(mAct)
            // The key comparison is exact. For example, a current value of "thePoliceApp" gives
            // "Vendor Patrol Suite (this app)".
            title.text = if (key == current) "$name (this app)" else name
            // The small top padding keeps each name next to its own image. The larger bottom
            // padding separates it from the next suite's image.
            title.setPadding(0, mAct.getDP(4), 0, mAct.getDP(16))
            list.addView(title)
        }
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The same factory pattern is used by the other fragments: bind the coordinator
            // activity, then pass the args serialized under "args".
            val fragment: BaseFragment = VerticalsFragment()
            fragment.setCoordinatorAct(activity)
            val argsBundle = Bundle()
            argsBundle.putSerializable("args", args)
            fragment.setArguments(argsBundle)
            return fragment
        }
    }
}
