/*
 * Runs the FormFragment flow for the Narcan help steps, styled from the NarcanFeed in the
 * arguments. onViewInflated logs the analytics feature, paints the background, and writes the
 * feed's formID into the "form" argument before super.onViewInflated runs.
 */
package com.norvario.core.features.narcan

import android.graphics.Color
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.features.form.FormFragment
import com.norvario.core.models.NarcanFeed
import com.norvario.core.utility.AnalyticsManager
import com.norvario.core.utility.OCVArgs

/**
 * The help steps of the Narcan screen: the form named by the feed's formID, one step a page, in
 * the feed's colours.
 */
class NarcanHelpFragment : FormFragment() {

    private val data get() = arguments.get("data") as NarcanFeed

    override val textColor: Int get() = Color.parseColor(data.textHex)

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment =
            FormFragment.newInstance(NarcanHelpFragment(), args, activity)
    }

    override fun onViewInflated() {
        // The analytics name is analyticsID, else title, else "Narcan", with spaces removed and
        // "Help" added. For example, the title "Narcan Kit" gives "NarcanKitHelp".
        AnalyticsManager.openFeature(((arguments.get("analyticsID") ?: arguments.get("title")) as String? ?: "Narcan").replace(" ", "") + "Help")
        requireView().setBackgroundColor(Color.parseColor(data.backgroundHex))
        arguments.putString("form", data.formID)
        super.onViewInflated()
    }
}
