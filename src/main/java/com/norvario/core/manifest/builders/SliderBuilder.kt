/*
 * Turns the manifest's slider settings into a view: buildSlider configures a Slider and wires its
 * image tap to ManifestActionRunner. It then returns the Slider as is, or wraps it in a
 * RelativeLayout with a settings widget pinned to the top corner. The manifest is read once, when
 * the builder is made.
 */
package com.norvario.core.manifest.builders

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.components.Slider
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.MainManifestFeed

/**
 * Builds the main menu's image slider from manifest.slider: link, ratio and delay, a tap that runs
 * the asButtonKey feature, and an optional settings button in the top corner.
 */
class SliderBuilder(val mAct: CoordinatorActivity) {
    /**
     * The activity must be a ManifestActivity; any other CoordinatorActivity makes this cast throw
     * at construction.
     */
    val manifest: MainManifestFeed = (mAct as ManifestActivity).manifest

    fun buildSlider(inflater: LayoutInflater): View {
        val config = manifest.slider
        val slider = Slider(mAct, config?.sliderLink, true)
        config?.sliderRatio?.toFloatOrNull()?.let { slider.ratio = it }
        // The delay is given in seconds and stored in milliseconds, so "2.5" becomes 2500; text
        // that does not parse leaves the Slider's own delay.
        config?.sliderDelay?.toDoubleOrNull()?.let { slider.delay = (it * 1000).toLong() }
        manifest.features[config?.asButtonKey]?.let { feature ->
            slider.onImageClick = { ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature) }
        }
        if (config?.sliderShowsSettings != true) return slider

        val container = RelativeLayout(mAct)
        container.addView(slider, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
        // Only the exact value "left" aligns left; null or any other value aligns right.
        val horizontal = if (config.sliderShowsSettingsPosition == "left") RelativeLayout.ALIGN_PARENT_LEFT else RelativeLayout.ALIGN_PARENT_RIGHT
        container.addView(ManifestBuilder.buildSettingsWidget(mAct, config.sliderShowsSettingsHex ?: manifest.primaryHex,
            ImageView(mAct), horizontal, RelativeLayout.ALIGN_PARENT_TOP))
        return container
    }
}
