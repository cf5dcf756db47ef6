/*
 * Builds one submenu tile: a 64 dp round image and the feature's title centred below it. It uses
 * the feature's remote image when there is a URL and the activity is still alive, otherwise the
 * bundled menu icon tinted with buttonColor. All three colours are parsed with Color.parseColor,
 * which throws on an unparsable string. A tap on the tile runs onClick.
 */
package com.norvario.core.components

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.FeatureObject

/**
 * One submenu icon: the feature's image in a circle of fillColor (a bundled icon tinted with
 * buttonColor), its title below in textColor. The "transparent" subtype leaves the circle unfilled.
 * A tap runs onClick.
 */
@SuppressLint("ViewConstructor")
class SubmenuIconView(
    mAct: CoordinatorActivity, subtype: String?, buttonColor: String, fillColor: String, textColor: String,
    feature: FeatureObject, onClick: () -> Unit
) : LinearLayout(mAct) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = mAct.getDP(64)
        val image = ImageView(mAct)
        // 14 dp of padding on each side leaves a 36 dp image inside the 64 dp circle.
        image.setPadding(mAct.getDP(14), mAct.getDP(14), mAct.getDP(14), mAct.getDP(14))
        image.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // The transparent subtype keeps the circle invisible. fillColor is still required, but
            // it is not parsed in that case.
            setColor(if (subtype == "transparent") Color.TRANSPARENT else Color.parseColor(fillColor))
        }
        // Glide refuses to load into a destroyed activity, so a tile built then falls back to the
        // bundled icon.
        if (!mAct.isNullOrEmpty(feature.imageURL) && !mAct.isDestroyed) {
            Glide.with(mAct).load(feature.imageURL).into(image)
        } else {
            image.setImageDrawable(ManifestResourceRunner.getInstance(mAct)!!.getMenuIcon(feature.image))
            // Only the bundled icon is tinted. Remote images keep their own colours.
            image.setColorFilter(Color.parseColor(buttonColor))
        }
        addView(image, LayoutParams(size, size))
        val title = TextView(mAct)
        title.text = feature.title
        title.gravity = Gravity.CENTER
        title.setTextColor(Color.parseColor(textColor))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { onClick() }
    }
}
