/*
 * Builds a RelativeLayout for one ImageObject: an optional button on each side, then a
 * Glide-loaded ImageView placed between them. buildImageButton adds each side's view and returns
 * its generated id, or -1 when no style is set. buildImage turns those ids into END_OF and
 * START_OF rules for the image. The background comes from getImageBGColor. Height is either a
 * fixed value scaled by 0.7 before dp conversion (e.g. "100" becomes 70) or is derived from the
 * screen width and the image's aspect ratio. The constructor requires a ManifestActivity.
 */
package com.norvario.core.manifest.builders

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.Glide
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.ImageObject
import com.norvario.core.models.MainManifestFeed

class ImageBuilder(_mAct: CoordinatorActivity) {
    val mAct: CoordinatorActivity
    val manifest: MainManifestFeed

    init {
        mAct = _mAct
        manifest = (mAct as ManifestActivity).manifest
    }

    fun buildImage(image: ImageObject): RelativeLayout {
        val l = RelativeLayout(mAct)
        l.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val lButtonID       = buildImageButton(image, l, true)
        val rButtonID       = buildImageButton(image, l, false)

        // Hide the placeholder buttons when neither side has a real button
        if ((image.leftButton == null || image.leftButton!!.equals("empty")) &&
                        (image.rightButton == null || image.rightButton!!.equals("empty"))
        ) {
            // A null side added no view, so only an "empty" placeholder is looked up and hidden.
            if (image.leftButton != null) {
                l.findViewById<View>(lButtonID).visibility = View.GONE
            }
            if (image.rightButton != null) {
                l.findViewById<View>(rButtonID).visibility = View.GONE
            }
        }

        //fill,fit,
        val iV = ImageView(mAct)
        // "fill" crops to cover the view; anything else, including null, fits the whole image
        // inside it.
        val isFilled  = !mAct.isNullOrEmpty(image.displayType) && image.displayType.equals("fill")
        iV.scaleType = if (isFilled) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)



        //layout
            if (lButtonID != -1) {
                // -1 marks a side with no button, so no anchor rule is added for it.
                params.addRule(RelativeLayout.END_OF, lButtonID)
            }
            if (rButtonID != -1) {
                params.addRule(RelativeLayout.START_OF, rButtonID)
            }

        //background
        if (!mAct.isNullOrEmpty(image.bgColorHex)) {
            l.setBackgroundColor(getImageBGColor(image))
        }

        //height

        if (!mAct.isNullOrEmpty(image.displayHeight) && !image.displayHeight.equals("fit")) {
            //fixed
            params.height = mAct.getDP(((image.displayHeight!!.toInt()) * (0.7)).toInt())
        } else {
            //fit
            params.height = calculateImageFitHeight(image)
        }

        // Only fitted images get 12 dp of top and bottom padding; filled images run edge to edge.
        if (!isFilled) {
            iV.setPadding(0,mAct.getDP(12),0,mAct.getDP(12))
        }



        Glide.with(mAct).load(image.url).into(iV)
        // Params are set before the view is added, so the rules and height apply on its first
        // layout.
        iV.layoutParams = params
        l.addView(iV)
        return l
    }




    /**
     * Returns the id given to the added view for settings, weather or empty styles, and -1 when no
     * style is set.
     */
    private fun buildImageButton(image: ImageObject, imageLayout: RelativeLayout, isLeft: Boolean): Int {

        //build the button
        val buttonStyle         = if (isLeft) image.leftButton else image.rightButton
        val buttonLocation      = if (isLeft) image.leftButtonLocation else image.rightButtonLocation
        val buttonLocationLink  = if (isLeft) RelativeLayout.ALIGN_PARENT_START else RelativeLayout.ALIGN_PARENT_END
        var buttonID            = -1
        if (!mAct.isNullOrEmpty(buttonStyle)) {

            // "top" and "bottom" pin to that edge; any other location, including null, centers
            // vertically.
            val buttonLayoutRule = when (buttonLocation) {
                "top" -> RelativeLayout.ALIGN_PARENT_TOP
                "bottom" -> RelativeLayout.ALIGN_PARENT_BOTTOM
                else -> RelativeLayout.CENTER_VERTICAL
            }
            // The id is generated before the style is matched and goes to whichever view gets
            // added, so buildImage can anchor to it.
            buttonID = View.generateViewId()
            val buttonLayout = RelativeLayout.LayoutParams(mAct.getDP(60), mAct.getDP(40))
            val button = ImageView(mAct)
            when (buttonStyle) {
                "settings" -> {
                    val w = ManifestBuilder.buildSettingsWidget(mAct, image.bgColorHex, button, buttonLocationLink, buttonLayoutRule)
                    w!!.id = buttonID
                    imageLayout.addView(w)
                }
                "weather" -> {
                    val w = ManifestBuilder.buildWeatherWidget(mAct, image.bgColorHex, button, buttonLocationLink, buttonLayoutRule)
                    w.id = buttonID
                    imageLayout.addView(w)
                }
                "empty" -> {
                    // "empty" adds a blank 60x40 dp ImageView as a spacer, always centered
                    // vertically whatever buttonLocation says.
                    buttonLayout.addRule(RelativeLayout.CENTER_VERTICAL)
                    buttonLayout.addRule(buttonLocationLink)
                    button.layoutParams = buttonLayout
                    imageLayout.addView(button)
                    button.id = buttonID
                }
                else -> {
                }
            }
        }
        return buttonID
    }
    private fun getImageBGColor(image: ImageObject): Int {
        val bgColor = Color.parseColor(image.bgColorHex)
        // backgroundAlpha is a fraction, e.g. "0.25" gives 63; with none the color is fully
        // opaque.
        val bgAlpha: Int = if (!mAct.isNullOrEmpty(image.backgroundAlpha)) { (255 * image.backgroundAlpha!!.toFloat()).toInt() } else {
            255
        }
        return ColorUtils.setAlphaComponent(bgColor,bgAlpha)
    }
    private fun calculateImageFitHeight(image: ImageObject): Int {
        val width = mAct.window.windowManager.defaultDisplay.width
        // Height is the display width times height/width of the source, e.g. a 1080 px display and
        // an 800x600 image give 1080 × 0.75 = 810 px. It is raw pixels from the whole display
        // width.
        val divisor: Double = image.actualImageHeight!!.toDouble() / image.actualImageWidth!!.toInt()
        return (width * divisor).toInt()
    }
}
