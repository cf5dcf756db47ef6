/*
 * Shows an animated GIF inside a widget fragment. onViewInflated reads the string stored under the
 * "payload" argument key, turns it into a feed with getGifFeed, finds the gifPlayer view and has
 * Glide decode feed.url as a GIF into it. newInstance builds the fragment, passes the given
 * activity to setCoordinatorAct and stores the OCVArgs under "args". When its view is destroyed,
 * the fragment also removes itself from its parent fragment manager.
 */
package com.norvario.core.widget.views

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getGifFeed
import java.io.Serializable

class GifWidget : OCVFragment() {

    private val TAG = "GifWidget - "

    private var imageView : ImageView?=null

    override fun onViewInflated() {
        // Without arguments nothing is loaded and the player view is left as inflated.
        arguments ?: return
        val payload = arguments!!.get("payload") as String
        val feed = payload.getGifFeed()

        imageView = findViewById(R.id.gifPlayer)

        // A missing view or url leaves the player empty, so Glide is never handed a null target or
        // source.
        if (imageView==null || feed.url==null) { return }

        // Exceptions thrown while starting the load are only logged, so they do not stop the rest
        // of the screen.
        try {
            Glide.with(mAct!!)
                    .asGif()
                    .load(feed.url)
                    .into(imageView!!)
        } catch (e : Exception) {
            Log.d(TAG, "onViewInflated: $e")
        }

    }

    override fun setLayoutID() {
        layoutID = R.layout.gif_widget_layout
    }

    override fun onClick(v: View?) {

    }

    // The widget fragment is removed from its parent once its view is gone
    override fun onDestroyView() {
        super.onDestroyView()
        // commitAllowingStateLoss lets the removal go through even after state has been saved,
        // where a plain commit would throw.
        parentFragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, activity : CoordinatorActivity) : BaseFragment {
            val fragment = GifWidget()
            fragment.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle

            return fragment
        }

    }

}
