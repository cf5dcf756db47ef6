/*
 * Builds the widget block: a card sized from the screen width, holding a horizontal ViewPager2 of
 * the manifest widget's views, plus an optional timer that advances pages. buildWidget inflates
 * the container, sizes the card, picks a background and attaches the adapter. When the widget has
 * a nonzero delay and no YouTube view, it also starts startWidgetAutoSlider and ties it to the
 * pager's scroll state. The handler, runnable, willRun and vPager are shared between these
 * methods, so buildWidget must set vPager before the slider runs.
 */
package com.norvario.core.manifest.builders

import android.graphics.Color
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.viewpager2.widget.ViewPager2

import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.widget.DepthPageTransformer
import com.norvario.core.widget.WidgetContainerAdapter

class WidgetBuilder(val mAct: CoordinatorActivity) {
    val manifest: MainManifestFeed
    var handler: Handler
    private var runnable: Runnable? = null
    var willRun = false
    private var vPager: ViewPager2? = null
    fun buildWidget(inflater: LayoutInflater, showToolbar: Boolean): LinearLayout {
        //region -- Inflate root layout and size widget
        val view = inflater.inflate(R.layout.widget_container_layout, null, false);
        val layout = view.findViewById<View>(R.id.widget_base) as LinearLayout
        val card = layout.findViewById<CardView>(R.id.widget_card)
        val params = card.layoutParams

        //Get screen width in pixels
        val displayMetrics = DisplayMetrics()
        mAct.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels

        //Size the height by the widget's ratio, 0.6 when it has none (as a submenu's widget does)
        if (manifest.widget != null) params.height = ((screenWidth - mAct.getDP(16)) * (manifest.widget!!.ratio ?: 0.6)).toInt()
        // Example: on a 1080 px wide screen where getDP(16) returns 48 and the ratio is 0.6, the
        // height is (1080 − 48) × 0.6 = 619.2, truncated to 619 px. With no widget the card keeps
        // its inflated height.
        card.layoutParams = params
        //endregion

        //Get ViewPager from layout
        vPager = layout.findViewById(R.id.widget_container)

        //Do parsing and set
        if (manifest.widget != null) {
            // The background falls back from the widget's bgHex to navBarColor and then to
            // primaryHex, which must then parse as a color.
            if (!mAct.isNullOrEmpty(manifest.widget!!.bgHex)) {
                layout.setBackgroundColor(Color.parseColor(manifest.widget!!.bgHex))
            } else if (!mAct.isNullOrEmpty(manifest.navBarColor)) {
                layout.setBackgroundColor(Color.parseColor(manifest.navBarColor))
            } else {
                layout.setBackgroundColor(Color.parseColor(manifest.primaryHex))
            }
            val adapter = WidgetContainerAdapter(
                mAct,
                manifest.widget!!,
                mAct.getString(R.string.aws_api_key),
                showToolbar
            )
            vPager!!.adapter = adapter
            // With saving disabled the pager does not restore its own page position when the view
            // is recreated.
            vPager!!.isSaveEnabled = false
            vPager!!.orientation = ViewPager2.ORIENTATION_HORIZONTAL
            vPager!!.setPageTransformer(DepthPageTransformer())

            //region-- Determine if we need to auto slide
            var hasYouTubeVideo = false
            // views must be non-null; a single youtube view turns auto-slide off for the whole
            // widget.
            for (view in manifest.widget!!.views!!) {
                if (view.type == "youtube") {
                    hasYouTubeVideo = true
                    break
                }
            }
            // delay is read as seconds and truncated by toLong, so 2.5 becomes 2 and the first
            // advance is posted 2000 ms later.
            if (manifest.widget!!.delay != 0.0 && manifest.widget!!.delay != null && !hasYouTubeVideo) {
                val delay = manifest.widget!!.delay!!.toLong()
                startWidgetAutoSlider(adapter.itemCount, 1000 * delay, true)
                // Dragging or settling stops the timer and returning to idle starts a new one, so
                // each page gets a full delay after the user lets go. The timer's own page change
                // also animates through settling to idle, which restarts the countdown the same
                // way.
                vPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrollStateChanged(state: Int) {
                        startWidgetAutoSlider(
                            adapter.itemCount, 1000 * delay,
                            state == ViewPager2.SCROLL_STATE_IDLE
                        )

                        super.onPageScrollStateChanged(state)
                    }
                })
            }
            //endregion
        } else {
            Toast.makeText(mAct, "Widget not setup correctly", Toast.LENGTH_LONG).show()
        }
        return layout
    }

    /**
     * With shouldStart true it creates and posts a runnable that advances one page and reposts
     * itself while willRun is true. With false it removes the pending runnable and clears willRun,
     * so it must have been started once before it can be stopped.
     */
    private fun startWidgetAutoSlider(itemCount: Int, time: Long, shouldStart: Boolean) {
        if (shouldStart) {
            runnable = Runnable {
                if (willRun) {
                    val nextView = vPager!!.currentItem + 1
                    // With three items and page 2 showing, nextView is 3, not below itemCount, so
                    // the pager returns to page 0.
                    vPager!!.currentItem = if (nextView >= itemCount) 0 else nextView
                    handler.postDelayed(runnable!!, time)
                }
            }
            handler.postDelayed(runnable!!, time)
            // Set after posting; the runnable first checks it only after the delay, so it already
            // reads true.
            willRun = true
        } else {
            handler.removeCallbacks(runnable!!)
            willRun = false
        }
    }

    init {
        manifest = (mAct as ManifestActivity).getManifest()
        // Handler() binds to the looper of the thread constructing this builder, and every post
        // and removal goes through it.
        handler = Handler()
    }
}
