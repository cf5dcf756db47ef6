/*
 * Plays a YouTube video in a WebView by loading the embed page for an id taken from the feed URL.
 * onViewInflated parses the "payload" argument with getYoutubeFeed, enables JavaScript, extracts
 * the id, and loads the embed address after passing it through APICoordinator.route. The WebView
 * is paused and resumed together with the fragment. When its view is destroyed, the fragment
 * removes itself from its parent manager.
 */
package com.norvario.core.widget.views

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getYoutubeFeed
import java.io.Serializable

class YoutubeWidget : OCVFragment() {

    private val TAG = "YoutubeWidget - "

    private var webView: WebView? = null

    override fun onViewInflated() {

        arguments ?: return
        val payload = arguments!!.get("payload") as String
        val feed = payload.getYoutubeFeed()

        try {

            webView = findViewById(R.id.webView)

            // The embed player page needs JavaScript to run.
            webView?.settings?.javaScriptEnabled = true

            // The video id is the part after the short-link prefix, or a full-form link's v
            // parameter
            val videoId = feed.url?.let {
                val splitter = it.split("https://youtu.be/")
                if (splitter.size > 1) splitter[1] else Uri.parse(it).getQueryParameter("v")
            }

            webView?.loadUrl(APICoordinator.route("https://www.youtube.com/embed/$videoId"))
            webView?.setBackgroundColor(Color.BLACK)

        } catch (e: Exception) {
            // Any exception during setup is only logged, which leaves the WebView in whatever
            // state it reached.
            Log.d(TAG, "onViewInflated: $e")
        }

    }

    // The widget fragment is removed from its parent once its view is gone
    override fun onDestroyView() {
        super.onDestroyView()
        parentFragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    /**
     * WebView.onPause and onResume pause and resume its extra processing, such as playback, in
     * step with the fragment.
     */
    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun setLayoutID() {
        layoutID = R.layout.youtube_widget_layout
    }

    override fun onClick(v: View?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = YoutubeWidget()
            fragment.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle

            return fragment
        }

    }

}
