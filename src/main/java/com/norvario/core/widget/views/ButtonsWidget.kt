/*
 * Fills a fragment layout of twelve fixed feature slots from a buttons widget payload. newInstance
 * creates the fragment, attaches the coordinator activity and stores the arguments. After
 * inflation, onViewInflated reads the "payload" string from the arguments and turns it into a
 * ButtonsWidgetFeed. initializeViews then binds the slot views and applies the background and
 * button colours. Finally, each listed feature name is looked up in the manifest held by the
 * ManifestActivity to set its slot's visibility, icon, title, tint and click action, which
 * ManifestActionRunner carries out.
 */
package com.norvario.core.widget.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.ButtonsWidgetFeed
import com.norvario.core.widget.models.getButtonsFeed

class ButtonsWidget : OCVFragment() {
    private val TAG = "ButtonsWidget - "
    /**
     * holders, imageButtons and textViews are parallel arrays of twelve set by initializeViews;
     * index i in each belongs to slot i.
     */
    private var holders: Array<LinearLayout>? = null
    private var imageButtons: Array<ImageButton>? = null
    private var textViews: Array<TextView>? = null
    private var mainBackground: LinearLayout? = null


    override fun setLayoutID() {
        layoutID = R.layout.buttons_widget_layout
    }

    override fun onClick(v: View?) {}

    override fun onViewInflated() {
        // Without arguments nothing is bound and the layout stays as inflated.
        if (arguments == null) {
            Log.d(TAG, "onViewInflated: arguments is null")
            return
        }
        // The payload must be a String stored under "payload"; a missing key or another type makes
        // this cast throw.
        val json = arguments!!["payload"] as String
        val feedObj = getButtonsFeed(json)
        val listButton = feedObj.features

        // This must run before the loop below, which reads holders!! and would throw if the arrays
        // were still null.
        initializeViews(feedObj)

        if (json.count { it == ',' } + 1 > 3) {
            val buttonPar = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            buttonPar.weight = 0.9f
            buttonPar.gravity = Gravity.NO_GRAVITY
        }

        // A null feature list leaves every slot as initializeViews left it.
        if (listButton != null) {
            // Feature i fills slot i of the three view arrays, and the layout provides twelve
            // slots; features past the twelfth have no slot and are left out.
            for ((i, setName) in listButton.take(holders!!.size).withIndex()) {
                holders?.get(i)?.visibility = View.VISIBLE
                holders?.get(i)?.visibility = View.VISIBLE
                // The manifest is read for each slot from the activity's parser; the cast fails if
                // the host is not a ManifestActivity, and !! throws when no manifest is loaded.
                val manifest: MainManifestFeed = (mAct as ManifestActivity).parser.appManifest!!
                // Each listed name is a key into the manifest's features. An unknown name gives
                // null, so the slot gets no title, asks for the icon of a null image, and its
                // click only logs.
                val feature: FeatureObject? = manifest.features[setName]
                if (imageButtons?.get(i) != null) {
                    val icon = ManifestResourceRunner.getInstance(mAct!!)?.getMenuIcon(feature?.image)
                    imageButtons!![i].setImageDrawable(icon)
                }
                // Resource id 0 removes any background drawable from the button.
                imageButtons?.get(i)?.setBackgroundResource(0)
                // parseColor accepts #RRGGBB or #AARRGGBB and throws on any other string. Without
                // a colour the buttons keep their own, as in initializeViews.
                if (!feedObj.buttonHex.isNullOrEmpty()) imageButtons?.get(i)?.setColorFilter(Color.parseColor(feedObj.buttonHex))
                if (textViews?.get(i) != null) {
                    textViews!![i].text = feature?.title
                }
                if (!feedObj.buttonHex.isNullOrEmpty()) textViews?.get(i)?.setTextColor(Color.parseColor(feedObj.buttonHex))
                // The listener captures this slot's feature, while the manifest is read again at
                // click time.
                imageButtons?.get(i)?.setOnClickListener {
                    if (feature != null) {
                        ManifestActionRunner.getInstance(mAct).runFeature(
                            (mAct as ManifestActivity).parser.appManifest!!,
                            feature
                        )
                    } else {
                        Log.d(TAG, "onViewInflated: imageButtons onClick - 'feature' is null")
                    }
                }
            }
        }
    }

    /**
     * The id order pairs feature1 with index 0 through feature12 with index 11, which is the order
     * in which onViewInflated fills the slots.
     */
    private fun initializeViews(buttonsFeed: ButtonsWidgetFeed) {
        mainBackground = findViewById(R.id.mainBackground)
        holders = arrayOf(
            findViewById(R.id.feature1Holder),
            findViewById(R.id.feature2Holder),
            findViewById(R.id.feature3Holder),
            findViewById(R.id.feature4Holder),
            findViewById(R.id.feature5Holder),
            findViewById(R.id.feature6Holder),
            findViewById(R.id.feature7Holder),
            findViewById(R.id.feature8Holder),
            findViewById(R.id.feature9Holder),
            findViewById(R.id.feature10Holder),
            findViewById(R.id.feature11Holder),
            findViewById(R.id.feature12Holder)
        )
        imageButtons = arrayOf(
            findViewById(R.id.feature1ImageB),
            findViewById(R.id.feature2ImageB),
            findViewById(R.id.feature3ImageB),
            findViewById(R.id.feature4ImageB),
            findViewById(R.id.feature5ImageB),
            findViewById(R.id.feature6ImageB),
            findViewById(R.id.feature7ImageB),
            findViewById(R.id.feature8ImageB),
            findViewById(R.id.feature9ImageB),
            findViewById(R.id.feature10ImageB),
            findViewById(R.id.feature11ImageB),
            findViewById(R.id.feature12ImageB)
        )
        textViews = arrayOf(
            findViewById(R.id.feature1TV),
            findViewById(R.id.feature2TV),
            findViewById(R.id.feature3TV),
            findViewById(R.id.feature4TV),
            findViewById(R.id.feature5TV),
            findViewById(R.id.feature6TV),
            findViewById(R.id.feature7TV),
            findViewById(R.id.feature8TV),
            findViewById(R.id.feature9TV),
            findViewById(R.id.feature10TV),
            findViewById(R.id.feature11TV),
            findViewById(R.id.feature12TV)
        )

        // parseColor throws on any string that is not #RRGGBB or #AARRGGBB, so a malformed bgHex
        // stops binding here.
        if (!buttonsFeed.bgHex.isNullOrEmpty()) {
            mainBackground?.setBackgroundColor(Color.parseColor(buttonsFeed.bgHex))
        } else {
            Log.d(TAG, "initializeViews: buttonsWidgetFeed.bgHex is null/empty")
        }

        if (!buttonsFeed.buttonHex.isNullOrEmpty()) {
            if (imageButtons == null || imageButtons!!.isEmpty() || textViews == null || textViews!!.isEmpty()) {
                Log.d(TAG, "initializeViews: imageButtons or texViews is null/empty")
                return
            } else {
                // All twelve slots are tinted, shown or not, so the per-slot tint in
                // onViewInflated applies the same colour again to the visible ones.
                for (button in imageButtons!!) {
                    button.setColorFilter(Color.parseColor(buttonsFeed.buttonHex))
                }

                for (textView in textViews!!) {
                    textView.setTextColor(Color.parseColor(buttonsFeed.buttonHex))
                }
            }
        } else {
            Log.d(TAG, "initializeViews: buttonsWidgetFeed.buttonHex is null/empty")
        }
    }

    companion object {
        /**
         * Attaches the coordinator activity to the new fragment and stores args as a Serializable
         * under "args" in its arguments bundle.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag: BaseFragment = ButtonsWidget()
            frag.setCoordinatorAct(activity)
            val arg = Bundle()
            arg.putSerializable("args", args)
            frag.arguments = arg
            return frag
        }
    }
}
