/*
 * Shows a landing screen built from a NarcanFeed, with a background color, a header image sized
 * from the screen width, extra buttons that launch manifest features, and a begin button that
 * opens NarcanHelpFragment. Loading starts when the view is inflated. The feed argument is
 * downloaded if it is an https URL and parsed as inline JSON otherwise, and the result is stored
 * in data. build then runs on the UI thread and is only called once data is non-null, which the !!
 * reads in build and buildExtraButton depend on. Popping the help fragment runs the whole load and
 * build again.
 */
package com.norvario.core.features.narcan

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.error.OCVLog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.NarcanButton
import com.norvario.core.models.NarcanFeed
import com.norvario.core.parsers.NarcanController
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class NarcanFragment: OCVFragment() {
    val linearLayout by lazy { findViewById<LinearLayout>(R.id.narcan_linear) }
    val imageView by lazy { findViewById<ImageView>(R.id.narcan_image) }
    val buttonLayout by lazy { findViewById<LinearLayout>(R.id.narcan_button_layout) }
    val beginButton by lazy { findViewById<ImageView>(R.id.narcan_begin) }

    /**
     * Null until getFeed succeeds; it is also passed on to the help fragment.
     */
    var data: NarcanFeed? = null

    companion object {
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = NarcanFragment()
            fragment.coordinatorAct = activity
            // All arguments travel as one serializable OCVArgs under the "args" key.
            fragment.setArguments(Bundle().apply { putSerializable("args", args) })
            return fragment
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.narcan_frag
    }

    override fun onViewInflated() {
        // The loading state stays up until build or one of the failure paths calls stopLoading.
        mAct.startLoading()
        val feed = arguments.get("feed") as String
        getFeed(feed)
    }

    private fun getFeed(url: String) {
        if (url.startsWith("https://")) {
            NarcanController(mAct).download(url, object : ReturnDelegate<NarcanFeed> {
                override fun receive(value: NarcanFeed?) {
                    // A null result goes through this object's own error method, which logs the
                    // message and stops loading.
                    if (value != null) {
                        data = value
                        // build touches views, so it is posted to the UI thread.
                        mAct.runOnUiThread { build() }
                    } else error("NarcanFeed Request Returned Null")
                }
                override fun error(error: String) {
                    OCVLog.e("OCV - Key not found", error)
                    mAct.stopLoading()
                }
            })
        } else {
            // Anything other than an https URL is parsed as inline JSON
            try {
                // A new Moshi instance with the Kotlin reflection adapter parses the string, and
                // any parse exception only stops loading.
                data = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(NarcanFeed::class.java).fromJson(url)
                if (data != null) mAct.runOnUiThread { build() }
            } catch (e: Exception) {
                mAct.stopLoading()
            }
        }
    }

    private fun build() {
        linearLayout.setBackgroundColor(Color.parseColor(data!!.backgroundHex))
        // The header height follows the feed's ratio against the display width; for example, a
        // 1080 px wide display with headerImageRatio 0.5 gives a 540 px tall image.
        imageView.layoutParams = LinearLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            (mAct.window.windowManager.defaultDisplay.width
                * data!!.headerImageRatio).toInt())
        Glide.with(mAct).load(data!!.headerImageURL).into(imageView)

        // Clearing first keeps the buttons from doubling when build runs again after the help
        // fragment is popped.
        buttonLayout.removeAllViews()
        if (!data!!.buttons.isNullOrEmpty()) for (button in data!!.buttons!!) {
            val view = buildExtraButton(button)
            buttonLayout.addView(view)
        }

        beginButton.setOnClickListener {
            val fragment = NarcanHelpFragment.newInstance(OCVArgs(SerialPair("title", arguments.get("title")), SerialPair("data", data),
                SerialPair("analyticsID", arguments.get("analyticsID")), SerialPair("toolbar", false),
                SerialPair("feed", arguments.get("feed"))), mAct)
            // When the help fragment is popped, onViewInflated reloads the feed and rebuilds this
            // screen.
            mAct.fragmentCoordinator.addOnFragmentPoppedListener({ onViewInflated() }, fragment)
            mAct.fragmentCoordinator.newFragment(fragment)
        }
        // Swaps the begin image between its pressed and unpressed states. Returning the view's own
        // onTouchEvent result keeps the click listener above firing.
        beginButton.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> beginButton.setImageResource(R.drawable.narcan_button_pressed)
                MotionEvent.ACTION_UP -> beginButton.setImageResource(R.drawable.narcan_button_unpressed)
                MotionEvent.ACTION_CANCEL -> beginButton.setImageResource(R.drawable.narcan_button_unpressed)
            }
            v?.onTouchEvent(event) ?: true
        }

        mAct.stopLoading()
    }

    /**
     * Creates one full-width, bold button for a feed entry, colored from the feed's text and
     * background hex values. Tapping it runs the manifest feature stored under the entry's action
     * key, which requires the host activity to be a ManifestActivity.
     */
    private fun buildExtraButton(buttonObj: NarcanButton): Button {
        val button = Button(mAct)
        button.setBackgroundResource(R.drawable.rounded_border_button)
        button.layoutParams =
            ViewGroup.MarginLayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
            .also { it.setMargins(mAct.getDP(8), mAct.getDP(6), mAct.getDP(8), mAct.getDP(6)) }
        button.elevation = mAct.getDP(3).toFloat()
        button.text = buttonObj.title
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        button.isAllCaps = false
        button.minHeight = mAct.getDP(44)
        button.setTextColor(Color.parseColor(data!!.buttonTextHex))
        button.typeface = Typeface.DEFAULT_BOLD
        overrideColor(button.background, Color.parseColor(data!!.buttonBackgroundHex))
        button.setOnClickListener {
            val runner = ManifestActionRunner.getInstance(mAct)
            val manifest = (mAct as ManifestActivity).manifest!!
            runner.runFeature(manifest, manifest.features[buttonObj.action]!!)
        }
        return button
    }

    /**
     * Tints the drawable in place for the three kinds handled; any other drawable keeps its
     * original color.
     */
    private fun overrideColor(drawable: Drawable, colorInt:Int) {
        when (drawable) {
            is GradientDrawable -> drawable.setColor(colorInt)
            is ColorDrawable -> drawable.color=colorInt
            is ShapeDrawable -> drawable.paint.color=colorInt
        }
    }

    /**
     * Clicks are handled by the listeners set in build and buildExtraButton.
     */
    override fun onClick(view: View) {
        // Do Nothing
    }
}
