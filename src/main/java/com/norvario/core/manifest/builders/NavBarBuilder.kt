/*
 * Builds the top navigation bar for the activity from its manifest feed. buildNavBar inflates the
 * toolbar layout and fills a FoobarObject with values picked from the manifest: an image or a
 * title, a settings icon, a background color and a text color. It then reads those values back to
 * set up the two text lines and the left, right and center icons. Icon clicks go through
 * ManifestActionRunner, and remote images load through Glide.
 */
package com.norvario.core.manifest.builders

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.FoobarObject
import com.norvario.core.models.MainManifestFeed

class NavBarBuilder(
    val mAct: CoordinatorActivity
) {
    /**
     * Both properties cast mAct to ManifestActivity when the builder is constructed, so passing
     * any other CoordinatorActivity throws a ClassCastException here. The manifest and the
     * all-in-one flag are read once, at construction.
     */
    val manifest: MainManifestFeed = (mAct as ManifestActivity).manifest
    val allInOne = (mAct as ManifestActivity).isAllInOnePublic

    fun buildNavBar(inflater: LayoutInflater, usesToolbar: Boolean): RelativeLayout {

        // The layout is inflated with no parent, so the caller has to attach the returned view
        // itself.
        val headerNav = inflater.inflate(R.layout.toolbar, null, false) as RelativeLayout

        val header = FoobarObject()

        // A nav bar image URL wins over the title. It hides every text line ("0") and becomes the
        // center icon. Otherwise one line shows manifest.title.
        if(!mAct.isNullOrEmpty(manifest.navBarImageURL)) {
            header.numLines = "0"
            header.centerIcon = manifest.navBarImageURL

        } else {
            header.numLines = "1"
            header.topLineText = manifest.title
        }

        // A right icon of "settings" makes the right-icon block below add the settings widget at
        // the end of the bar.
        if(manifest.iOSShowNavBarSettings)
            header.rightIcon = "settings"
        else
            header.rightIcon = null


        // The stored background falls back to primaryHex when navBarColor is null or empty, and
        // the view background makes the same choice. Only an explicit navBarColor is also passed
        // to setNavBarColor.
        header.backgroundColor = if (mAct.isNullOrEmpty(manifest.navBarColor)) manifest.primaryHex else manifest.navBarColor
        if(!mAct.isNullOrEmpty(manifest.navBarColor)) { //get which color to set the header to
            mAct.setNavBarColor(manifest.navBarColor)
            headerNav.setBackgroundColor(Color.parseColor(manifest.navBarColor))
        } else
            headerNav.setBackgroundColor(Color.parseColor(manifest.primaryHex))

        // When the activity uses its own toolbar, the bar is still fully built but hidden with
        // GONE.
        if(usesToolbar) {
            headerNav.visibility = View.GONE
        }

        val line1 = headerNav.findViewById<TextView>(R.id.foobar_title) //set up header settings
        val line2 = headerNav.findViewById<TextView>(R.id.foobar_subtitle)

        // "0" or "zero" hides the text container and both lines. "1" or "one" hides only the
        // subtitle. Any other value leaves both lines visible.
        when (header.numLines) {
            "0", "zero" -> {
                headerNav.findViewById<View>(R.id.foobar_text).visibility = View.GONE
                line1.visibility = View.GONE
                line1.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                line2.visibility = View.GONE
            }
            "1", "one" ->  line2.visibility = View.GONE
        }

        // The manifest text color is honoured only when iOSShowNavBar is true and the color is
        // set; otherwise the activity's contrast color is used.
        val textColor: String = if(manifest.iOSShowNavBar && !mAct.isNullOrEmpty(manifest.navBarTextColor)) manifest.navBarTextColor!! else mAct.getContrastColorHex()
        header.topLineTextColor = textColor

        line1.text = header.topLineText //set up line 1

        // If the color string does not parse, the error is logged and the title keeps the layout's
        // color.
        try {
            line1.setTextColor(Color.parseColor(header.topLineTextColor))
        } catch (e: Exception) {
            Log.e("ManifestBuilder toolbar", "Error setting TopLine's text color: $e")
        }

        // This method never sets the alignment or font, so this block runs only if FoobarObject
        // starts with a non-null alignment.
        if (header.topLineTextAlignment != null) {
            line1.setTypeface(null, if (header.topLineFont == "bold") Typeface.BOLD else Typeface.NORMAL)

            when(header.topLineTextAlignment)
            {
                "left" -> line1.gravity = Gravity.START
                "center" ->  line1.gravity = Gravity.CENTER
                "right" ->  line1.gravity = Gravity.END
            }
        }

        line2.text = header.bottomLineText
        try {
            // The subtitle color follows primaryHex, not navBarColor. A light primary color gives
            // black text and a dark one gives white.
            val textColor1: Int = if (mAct.isLightColor(Color.parseColor(manifest.primaryHex)))
                Color.BLACK
            else
                Color.WHITE
            line2.setTextColor(textColor1)
        } catch (e: Exception) {
            Log.e("ManifestBuilder toolbar", "Error setting TopLine's text color: $e")
        }

        if (header.bottomLineTextAlignment != null) {
            // The sans-serif-light family is created first, and then the bold or normal style is
            // applied on top of it.
            line2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), if (header.bottomLineFont == "bold") Typeface.BOLD else Typeface.NORMAL)


            when(header.bottomLineTextAlignment)
            {
                "left" -> line2.gravity = Gravity.START
                "center" -> line2.gravity = Gravity.CENTER
                "right" -> line2.gravity = Gravity.END
            }
        }

        // Left icon (reads navBarLeftButtonKey from manifest)
        val leftIcon = headerNav.findViewById<ImageView>(R.id.foobar_left_icon)

        // Order of precedence: the all-in-one hamburger widget comes first. Next, an empty key
        // hides the icon. Otherwise the feature under the key is used, trying a bundled image
        // before an imageURL. A key with no matching feature, or a feature with neither image,
        // leaves the icon as the layout defines it.
        if(manifest.navBarLeftButtonKey != null || allInOne) {
            if (allInOne) {
                // The hamburger widget gets the raw navBarColor, which may be null, rather than
                // the resolved header.backgroundColor.
                headerNav.addView(ManifestBuilder.buildHamburgerWidget(mAct, manifest.navBarColor, leftIcon, RelativeLayout.ALIGN_PARENT_START, RelativeLayout.CENTER_VERTICAL))
                leftIcon.visibility = View.INVISIBLE
            } else if (manifest.navBarLeftButtonKey == "") {
                leftIcon.visibility = View.INVISIBLE
            }

            else {
                if (!mAct.isNullOrEmpty(manifest.features[manifest.navBarLeftButtonKey]?.image)){
                    val iconFeature = manifest.features[manifest.navBarLeftButtonKey]!!
                    val resourceRunner = ManifestResourceRunner.getInstance(mAct)!!
                    leftIcon.setImageDrawable(resourceRunner.getMenuIcon(iconFeature.image))
                    // The bundled icon is tinted with the resolved title color, so it matches the
                    // text.
                    leftIcon.setColorFilter(Color.parseColor((header.topLineTextColor)))

                    leftIcon.setOnClickListener{v -> ManifestActionRunner.getInstance(mAct).runFeature(manifest, iconFeature)}

                } else if (!mAct.isNullOrEmpty(manifest.features[manifest.navBarLeftButtonKey]?.imageURL)) {
                    val iconFeature = manifest.features[manifest.navBarLeftButtonKey]!!


                    // The tint is cleared so that a remotely loaded image keeps its own colors.
                    leftIcon.imageTintList = null
                    Glide.with(mAct).load(iconFeature.imageURL).into(leftIcon)

                    leftIcon.setOnClickListener{v -> ManifestActionRunner.getInstance(mAct).runFeature(manifest, iconFeature)}
                }
            }

        } else if (manifest.navBarLeftWeatherWidget) {

            // The weather widget is used only when no left-button key is set and all-in-one mode
            // is off.
            headerNav.addView(ManifestBuilder.buildWeatherWidget(mAct, header.backgroundColor, leftIcon, RelativeLayout.ALIGN_PARENT_START, RelativeLayout.CENTER_VERTICAL))

        }else if (mAct.isNullOrEmpty(header.leftIcon)) { // Set "invisible" if no icon is requested
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            leftIcon.visibility = View.INVISIBLE

        } else if (header.leftIcon == "settings") { //button to settings

            headerNav.addView(ManifestBuilder.buildSettingsWidget(mAct, header.backgroundColor, leftIcon, RelativeLayout.ALIGN_PARENT_START, RelativeLayout.CENTER_VERTICAL))

        }else { // Download desired icon

            Glide.with(mAct).load(header.leftIcon).into(leftIcon)

        }

        // Right icon
        val rightIcon = headerNav.findViewById<ImageView>(R.id.foobar_right_icon)
        // Here rightIcon is either null or "settings", depending on iOSShowNavBarSettings.
        if (mAct.isNullOrEmpty(header.rightIcon)) { // Set "invisible" if no icon is requested
            rightIcon.visibility = View.INVISIBLE

        } else if (header.rightIcon == "settings") { //button to settings

            // The settings widget is anchored to the parent's end edge and centered vertically,
            // mirroring the left-side widgets.
            headerNav.addView(ManifestBuilder.buildSettingsWidget(mAct, header.backgroundColor, rightIcon, RelativeLayout.ALIGN_PARENT_END, RelativeLayout.CENTER_VERTICAL))

        } else { // Download desired icon

            Glide.with(mAct).load(header.rightIcon).into(rightIcon)

        }

        // Center icon
        if (mAct.isNullOrEmpty(header.centerIcon)) {
            // A center icon is present only when the manifest supplies a nav bar image URL.
            // Without one, the view is removed from the layout with GONE.
            headerNav.findViewById<View>(R.id.foobar_center_icon).visibility = View.GONE
        } else {
            headerNav.findViewById<View>(R.id.foobar_center_icon).visibility = View.VISIBLE
            val centerIcon = headerNav.findViewById<ImageView>(R.id.foobar_center_icon)
            if (header.centerIcon == "settings") { //button to settings
                // The "settings" value swaps in the bundled settings drawable and tints it with
                // the title color when one is set. A click runs the settings feature from
                // ManifestBuilder.
                centerIcon.setImageDrawable(mAct.resources.getDrawable(R.drawable.settings))
                if (!mAct.isNullOrEmpty(header.topLineTextColor)) {
                    centerIcon.setColorFilter(Color.parseColor(header.topLineTextColor))
                }
                centerIcon.setOnClickListener {
                    ManifestActionRunner.getInstance(mAct).runFeature(
                        manifest,
                         ManifestBuilder.getSettingsFeature()
                    )
                }
            } else { // Download desired icon
                // Any other value is treated as a URL and loaded asynchronously, so the image
                // appears after this method returns.
                Glide.with(mAct).load(header.centerIcon).into(centerIcon)
            }
        }

        // The caller gets the configured but unattached RelativeLayout.
        return headerNav
    }
}
