/*
 * Supplies a ViewPager2 with one fragment page per entry in widget.views. The page count comes
 * from that list. createFragment picks a widget fragment by the entry's type string. It hands that
 * fragment the entry's payload as a JSON string, the toolbar flag and, for some types, the API
 * key. Types it does not recognize are logged and shown as an image widget. The activity hosts the
 * adapter and is also passed to each fragment's factory.
 */
package com.norvario.core.widget

import android.util.Log
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.Widget
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import com.norvario.core.widget.views.ArcGisWidget
import com.norvario.core.widget.views.ButtonsWidget
import com.norvario.core.widget.views.CalendarWidget
import com.norvario.core.widget.views.ContactWidget
import com.norvario.core.widget.views.DigestWidget
import com.norvario.core.widget.views.GifWidget
import com.norvario.core.widget.views.HeaderWidget
import com.norvario.core.widget.views.ImageWidget
import com.norvario.core.widget.views.YoutubeWidget
import org.json.JSONObject

class WidgetContainerAdapter(
    val mAct: CoordinatorActivity, val widget: Widget, private val xAPIKey: String, val showToolbar: Boolean
) : FragmentStateAdapter(mAct) {

    private val TAG = "WidgetContainerAdapter - "

    override fun getItemCount(): Int {
        // A null views list gives zero pages, so createFragment is never asked for a position
        // then.
        return widget.views?.size ?: 0
    }

    override fun createFragment(position: Int): BaseFragment {
        // The non-null assertion relies on getItemCount returning 0 for a null list; changing that
        // count would let this throw.
        val views = widget.views!!

        // Matching is exact and case-sensitive; a type that matches no branch, or a null type,
        // reaches the fallback after the when.
        when (views[position].type) {
            "header" -> {
                // Every branch wraps the entry's payload in a JSONObject and stores its string
                // form under "payload", next to the "toolbar" flag.
                return HeaderWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )

            }
            "image", "feature", -> {
                // The "image" and "feature" entries both render through the same image widget.
                return ImageWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )

            }
            "digest", -> {
                // Digest entries also receive the API key, stored under the argument name
                // "apiKey".
                return DigestWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("apiKey", xAPIKey),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )
            }
            "youtube" -> {
                return YoutubeWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )
            }
            "calendar" -> {
                return CalendarWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )
            }
            "gif", -> {
                return GifWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )
            }
            "buttons", -> {
                return ButtonsWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )
            }
            "arcgis", -> {
                // ArcGIS entries get the same API key but under "x-api-key", not the "apiKey" name
                // used by the digest branch.
                return ArcGisWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("x-api-key", xAPIKey),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )
            }
            "contact", -> {
                return ContactWidget.newInstance(
                    args = OCVArgs(
                        SerialPair("payload", JSONObject(views[position].payload).toString()),
                        SerialPair("toolbar", showToolbar)
                    ), mAct
                )
            }
        }

        // Unknown or missing types fall back to an image widget.
        Log.d(TAG, "createFragment: else statement was used for index: $position")

        // Uses the same arguments as the image branch, so an unknown entry shows as an image page
        // instead of failing.
        return ImageWidget.newInstance(
            args = OCVArgs(
                SerialPair("payload", JSONObject(views[position].payload).toString()),
                SerialPair("toolbar", showToolbar)
            ), mAct
        )
    }
}
