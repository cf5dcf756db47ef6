/*
 * onViewInflated applies the manifest background color and optional image, then hands the root to
 * ManifestBuilder. If ads are enabled, it downloads the ad feed. showAds displays one ad and, for
 * feeds of more than one ad, schedules itself on the main-looper handler for the next index.
 * onDestroyView clears that handler, and showAds also stops once the view is gone.
 */
package com.norvario.core.manifest

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.builders.ManifestBuilder
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.AdsFeed
import com.norvario.core.parsers.AdController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

/**
 * The main menu screen: ManifestBuilder fills it from the manifest's layout list. With the args
 * "ads" true and a non-empty "adFeed", the ads of that feed rotate in a banner below the menu.
 */
class ManifestFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(activity: CoordinatorActivity, args: OCVArgs): BaseFragment {
            return ManifestFragment().apply {
                setCoordinatorAct(activity)
                setArguments(Bundle().apply { putSerializable("args", args) })
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun setLayoutID() {
        layoutID = R.layout.manifest_frag
    }

    override fun onViewInflated() {
        val manifest = (mAct as ManifestActivity).manifest
        val root = findViewById<ConstraintLayout>(R.id.manifest_root)
        // parseColor throws if backgroundHex is not a valid color string.
        root.setBackgroundColor(Color.parseColor(manifest.backgroundHex))
        if (!manifest.backgroundImageLink.isNullOrEmpty()) {
            val bg = findViewById<ImageView>(R.id.manifest_background)
            // The uppercased value must equal a ScaleType name. For example, "fit_xy" becomes
            // FIT_XY, but "fitXY" becomes FITXY and throws.
            bg.scaleType = ImageView.ScaleType.valueOf(manifest.androidBGScaleType.uppercase())
            manifest.backgroundImageAlpha?.let { bg.alpha = it.toFloat() }
            Glide.with(mAct).load(manifest.backgroundImageLink).into(bg)
        }
        // The toolbar flag defaults to false when the arg is absent. The delegate stops the
        // loading indicator.
        ManifestBuilder.getInstance().prepareForBuild(mAct, root, Delegate { mAct.stopLoading() },
            arguments.get("toolbar") as Boolean? ?: false)
        val adFeed = arguments.get("adFeed") as String?
        if (arguments.get("ads") == true && !adFeed.isNullOrEmpty()) {
            AdController(mAct).download(adFeed, object : ReturnDelegate<AdsFeed> {
                override fun receive(value: AdsFeed?) {
                    // The feed may arrive after the fragment has left, so ads start only while it
                    // is added.
                    if (value != null && isAdded) showAds(value, 0)
                }

                override fun error(error: String?) {}
            })
        }
    }

    /** Shows ad [index], sized by the feed's ratio, and moves to the next one after its delay. */
    private fun showAds(feed: AdsFeed, index: Int) {
        val ads = feed.ads ?: return
        // This also ends a rotation whose delayed call fires after the view is destroyed.
        if (ads.isEmpty() || view == null) return
        // index keeps growing and the modulo wraps it. For example, with 3 ads, index 4 shows ad
        // 1.
        val ad = ads[index % ads.size]
        val banner = findViewById<ImageView>(R.id.manifest_ad)
        banner.visibility = View.VISIBLE
        // extend true gives a full-width banner with no side or bottom margin.
        val margin = if (feed.extend == true) 0 else mAct.getDP(8)
        banner.layoutParams = (banner.layoutParams as ConstraintLayout.LayoutParams).apply {
            setMargins(margin, 0, margin, margin)
            // Height is (screen width minus both margins) times ratio. For example, width 1080 px
            // with a 24 px margin and the default 0.375 gives 1032 * 0.375 = 387 px.
            height = ((resources.displayMetrics.widthPixels - 2 * margin) * (feed.ratio ?: 0.375f)).toInt()
        }
        Glide.with(mAct).load(ad.adImageURL).into(banner)
        banner.setOnClickListener {
            // An ad whose feature has no type opens its URL; otherwise the feature runs like a
            // menu item.
            if (ad.featureItem.type.isNullOrEmpty())
                mAct.transactionCoordinator.openLink(ad.featureItem.url)
            else
                ManifestActionRunner.getInstance(mAct).runFeature((mAct as ManifestActivity).manifest, ad.featureItem)
        }
        if (ads.size > 1) {
            // Clearing pending callbacks first keeps a single rotation chain running.
            handler.removeCallbacksAndMessages(null)
            // delay is in seconds, defaulting to 8, which gives 8000 ms.
            handler.postDelayed({ showAds(feed, index + 1) }, 1000L * (feed.delay ?: 8))
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onClick(v: View?) {}
}
