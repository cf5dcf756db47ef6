/*
 * Builds a horizontal row of buttons, one per feature reference, styled by the manifest's
 * section0Type. buildSection0 wraps each inflated button layout in an equally weighted
 * ConstraintLayout. setSection0ButtonTextAndImage fills its text, icon and click action, and
 * updateButtonColor tints its background. For the pill, unknown and untyped styles, divider views
 * go between buttons. The manifest is read once from the hosting ManifestActivity at construction
 * and supplies every color and the feature map. Once the row is built, resizeSection0Buttons keeps
 * all buttons at the row's measured height.
 */
package com.norvario.core.manifest.builders

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MainManifestFeed

import java.util.Vector

class SectionZeroBuilder(val mAct: CoordinatorActivity) {
    val manifest: MainManifestFeed
    fun buildSection0(section0: List<String?>, inflater: LayoutInflater): LinearLayout {
        Log.d("Section0", "Building")
        val hotButtons: Vector<View> = Vector<View>()
        val layout = LinearLayout(mAct)
        // parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException otherwise; every hex string this class parses has to meet that
        // rule.
        layout.setBackgroundColor(Color.parseColor(manifest.section0BGHex))
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Each button gets zero width and weight 1, and weightSum equals the number of references,
        // so buttons split the width equally while dividers carry no weight and keep their fixed
        // width; with three references each button takes a third of what remains after the two
        // dividers.
        layout.weightSum = section0.size.toFloat()
        layout.orientation = LinearLayout.HORIZONTAL

        //Loop through each button
        for (itemRef in section0) {

            //Get feature object
            val feature = manifest.features[itemRef]!!


            //Declare as hot button for measuring height
            val hotButton = ConstraintLayout(mAct)
            hotButton.layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f
            )
            // Collected so resizeSection0Buttons can later stretch every button to the row's
            // height.
            hotButtons.add(hotButton)


            //This goes down the switch statement and assembles the button
            if (manifest.section0Type != null) {
                when (manifest.section0Type) {
                    "pill" -> {

                        //Check to see if this button is at either end of the manifest array
                        val sectionRoot: View
                        // inflate with attachToRoot true returns hotButton itself, so findViewById
                        // searches the layout just inflated into it. indexOf returns the first
                        // match, so a reference listed twice is placed as its first occurrence,
                        // and a one-item row takes the left edge layout.
                        sectionRoot = if (section0.indexOf(itemRef) == 0) {
                            val root = inflater.inflate(R.layout.section0edge_left, hotButton, true)
                            root.findViewById(R.id.section0_root)
                        } else if (section0.indexOf(itemRef) == section0.size - 1) {
                            val root =
                                inflater.inflate(R.layout.section0edge_right, hotButton, true)
                            root.findViewById(R.id.section0_root)
                        } else {
                            val root = inflater.inflate(R.layout.section0center, hotButton, true)
                            root.findViewById(R.id.section0_root)
                        }
                        setSection0ButtonTextAndImage(sectionRoot, feature)
                        val section0FillHex: String = manifest.section0FillHex!!
                        updateButtonColor(sectionRoot, section0FillHex)
                        layout.addView(hotButton)
                        val divider = buildDividerView(true)
                        // A divider is built for every button but added only between buttons, so
                        // none follows the last one.
                        if (section0.indexOf(itemRef) != section0.size - 1) layout.addView(divider)
                    }
                    "rounded" -> {
                        val root = inflater.inflate(R.layout.section0rounded, hotButton, true)
                        setSection0ButtonTextAndImage(root, feature)
                        // Here the tint goes on the separate background ImageView, while pill
                        // tints the whole section root.
                        var bgRoot = root.findViewById<ImageView>(R.id.section0_background)
                        val section0FillHex: String = manifest.section0FillHex!!
                        updateButtonColor(bgRoot, section0FillHex)
                        layout.addView(hotButton)
                    }
                    "ghost" -> {
                        val root = inflater.inflate(R.layout.section0ghost, hotButton, true)
                        val sectionRoot = root.findViewById<View>(R.id.section0_root)
                        setSection0ButtonTextAndImage(sectionRoot, feature)
                        val section0TextHex: String = manifest.section0TextHex!!
                        // Ghost buttons are tinted with the text color rather than the fill color.
                        updateButtonColor(sectionRoot, section0TextHex)
                        layout.addView(hotButton)
                    }
                    "shadow" -> {
                        val sectionRoot: View


                        //Check positioning to determine which shadow asset to use
                        sectionRoot = if (section0.size == 1) {
                            val root = inflater.inflate(R.layout.section0_shadow, hotButton, true)
                            root.findViewById(R.id.section0_root)
                        } else if (section0.indexOf(itemRef) == 0) {
                            val root =
                                inflater.inflate(R.layout.section0_shadow_left, hotButton, true)
                            root.findViewById(R.id.section0_root)
                        } else {
                            val root =
                                inflater.inflate(R.layout.section0_shadow_right, hotButton, true)
                            root.findViewById(R.id.section0_root)
                        }
                        setSection0ButtonTextAndImage(sectionRoot, feature)
                        val bgRoot = sectionRoot
                            .findViewById<ImageView>(R.id.section0_background)
                        // The feature's own backgroundHex wins; otherwise the shared
                        // section0FillHex is used and must then be set.
                        val hex: String = if (mAct.isNullOrEmpty(feature.backgroundHex)) {
                            manifest.section0FillHex!!
                        } else {
                            feature.backgroundHex!!
                        }
                        updateButtonColor(bgRoot, hex)
                        layout.addView(hotButton)
                    }
                    "transparent" -> {
                        val root = inflater.inflate(R.layout.section0_trans, hotButton, true)
                        setSection0ButtonTextAndImage(root, feature)
                        layout.addView(hotButton)
                    }
                    else -> {
                        // Any other type, including "underlined", uses the normal layout with
                        // plain dividers; the underline itself is added in
                        // setSection0ButtonTextAndImage.
                        val root = inflater.inflate(R.layout.section0normal, hotButton, true)
                        setSection0ButtonTextAndImage(root, feature)
                        layout.addView(hotButton)
                        val divider = buildDividerView(false)
                        if (section0.indexOf(itemRef) != section0.size - 1) layout.addView(divider)
                    }
                }
            } else {
                // With no section0Type the row is built the same way as for an unknown type.
                val root = inflater.inflate(R.layout.section0normal, hotButton, true)
                setSection0ButtonTextAndImage(root, feature)
                layout.addView(hotButton)
                val divider = buildDividerView(false)
                if (section0.indexOf(itemRef) != section0.size - 1) layout.addView(divider)
            }
        }
        resizeSection0Buttons(layout, hotButtons)
        return layout
    }

    /**
     * The text and icon views are used without null checks, so every section0 layout must contain
     * section0_text and section0_icon; section0_background is optional.
     */
    private fun setSection0ButtonTextAndImage(sectionRoot: View, feature: FeatureObject) {



        //Set up the root or background with onclick listener
        val bgRoot: View = if (sectionRoot
                .findViewById<View>(R.id.section0_background) != null
        ) {
            sectionRoot.findViewById(R.id.section0_background)
        } else {
            sectionRoot
        }
        // The click target is section0_background when the layout has one, otherwise the whole
        // section root; taps hand the manifest and this feature to ManifestActionRunner.
        bgRoot.setOnClickListener { ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature) }
        val sectionText = sectionRoot
            .findViewById<TextView>(R.id.section0_text)
        if (manifest.section0Type == "underlined") {
            val content = SpannableString(feature.title)
            // The span covers the whole title, from index 0 to its length.
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            sectionText.text = content
        } else {
            sectionText.text = feature.title
        }
        // Size is fixed at 14 sp for every type, and the color always comes from section0TextHex.
        sectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        sectionText.setTextColor(Color.parseColor(manifest.section0TextHex))
        val icon = sectionRoot
            .findViewById<ImageView>(R.id.section0_icon)

        //Determine if we should use an icon, a remote image, or nothing at all
        if (!mAct.isNullOrEmpty(feature.image)) {
            val runner = ManifestResourceRunner.getInstance(mAct)!!
            icon.setImageDrawable(runner.getMenuIcon(feature.image))
            if (!mAct.isNullOrEmpty(manifest.section0IconHex)) icon.setColorFilter(
                Color.parseColor(
                    manifest.section0IconHex
                )
            )
        } else if (!mAct.isNullOrEmpty(feature.imageURL)) {
            Glide.with(mAct)
                .load(feature.imageURL)
                .into(icon)
        } else {
            icon.visibility = View.GONE
        }
    }

    /**
     * Recolors the view's current background, so the view must already have one. mutate gives this
     * view its own drawable state so the tint does not carry over to other views built from the
     * same resource, and SRC_ATOP paints the color only over the drawable's opaque pixels, keeping
     * its shape.
     */
    private fun updateButtonColor(bgRoot: View, buttonHex: String) {
        val unwrappedDrawable = bgRoot.background
        val wrappedDrawable = unwrappedDrawable.mutate()
        wrappedDrawable.setColorFilter(Color.parseColor(buttonHex), PorterDuff.Mode.SRC_ATOP)
        bgRoot.background = wrappedDrawable
    }

    /**
     * Builds a full-height line getDP(1) wide in the text color; pill dividers also get getDP(4)
     * top and bottom margins so they stop short of the pill's edges.
     */
    private fun buildDividerView(pill: Boolean): View {
        val divider = View(mAct)
        val divParams: ViewGroup.MarginLayoutParams = if (pill) {
            ViewGroup.MarginLayoutParams(mAct.getDP(1), ViewGroup.MarginLayoutParams.MATCH_PARENT)
        } else {
            ViewGroup.MarginLayoutParams(mAct.getDP(1), ViewGroup.MarginLayoutParams.MATCH_PARENT)
        }
        if (pill) divParams.setMargins(0, mAct.getDP(4), 0, mAct.getDP(4))
        divider.layoutParams = divParams
        divider.setBackgroundColor(Color.parseColor(manifest.section0TextHex))
        return divider
    }

    /**
     * The listener is never removed, so it runs on every layout pass of the row. Each time, it
     * sets every button to the row's measured height so all buttons match; a button already at
     * that height is left alone, since setting its params again would start another layout pass.
     */
    private fun resizeSection0Buttons(root: View, hotButtons: Vector<View>) {
        root.viewTreeObserver.addOnGlobalLayoutListener {
            for (button in hotButtons) {
                var paramsB: ViewGroup.LayoutParams = button.layoutParams
                if (paramsB.height == root.measuredHeight) continue
                paramsB.height = root.measuredHeight
                button.layoutParams = paramsB
            }
        }
    }

    init {
        // The cast throws ClassCastException unless the activity passed in is a ManifestActivity;
        // the manifest fetched here is reused by every build call.
        manifest = (mAct as ManifestActivity).getManifest()
    }
}
