/*
 * Renders a header block of up to two images, a title and a subtitle in one of three layout
 * variants inside header_widget_layout. onViewInflated parses the "payload" argument string with
 * getHeaderFeed and picks the view set that matches feed.layout. It then makes that container
 * visible and fills it: images through Glide, text from the feed, and colours parsed from hex
 * strings. The chosen views are held in nullable fields that only this selection sets, so each
 * later step depends on it having run first. newInstance stores the OCVArgs under "args" and
 * passes the activity to setCoordinatorAct.
 */
package com.norvario.core.widget.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getHeaderFeed
import java.io.Serializable

class HeaderWidget : OCVFragment() {

    private val TAG = "HeaderWidget - "

    private var layoutHolder : LinearLayout?=null
    private var imageView1 : ImageView?=null
    private var imageView2 : ImageView?=null
    private var titleTV : TextView?=null
    private var subtitleTV : TextView?=null

    override fun onViewInflated() {

        arguments ?: run {
            Log.d(TAG, "onViewInflated: arguments are null")
            return
        }

        val payload = arguments!!.get("payload") as String
        val feed = payload.getHeaderFeed()

        // A null layout ends setup before any view is looked up, so no container is made visible.
        val layout = feed.layout ?: return

        // layout3 has no second image view, so imageView2 stays null and at most one image can
        // appear there; an unknown value such as "layout9" falls back to the layout1 views.
        when (layout) {
            "layout1" -> {
                layoutHolder = findViewById(R.id.layout1)
                imageView1 = findViewById(R.id.imageView1_A)
                imageView2 = findViewById(R.id.imageView2_A)
                titleTV = findViewById(R.id.titleTV_A)
                subtitleTV = findViewById(R.id.subtitleTV_A)
            }
            "layout2" -> {
                layoutHolder = findViewById(R.id.layout2)
                imageView1 = findViewById(R.id.imageView1_B)
                imageView2 = findViewById(R.id.imageView2_B)
                titleTV = findViewById(R.id.titleTV_B)
                subtitleTV = findViewById(R.id.subtitleTV_B)
            }
            "layout3" -> {
                layoutHolder = findViewById(R.id.layout3)
                imageView1 = findViewById(R.id.imageView1_C)
                titleTV = findViewById(R.id.titleTV_C)
                subtitleTV = findViewById(R.id.subtitleTV_C)
            }
            else -> {
                layoutHolder = findViewById(R.id.layout1)
                imageView1 = findViewById(R.id.imageView1_A)
                imageView2 = findViewById(R.id.imageView2_A)
                titleTV = findViewById(R.id.titleTV_A)
                subtitleTV = findViewById(R.id.subtitleTV_A)
            }
        }

        // An empty string reaches this check only after the else branch has bound the layout1
        // views, but it returns before the container is made visible and reports the setting by
        // log and toast.
        if (layout.isEmpty()){
            Log.d(TAG, "onViewInflated: Layout is not set in the manifest. Please include layout in payload object.")
            Toast.makeText(mAct, "Header Widget layout not set up correctly in manifest", Toast.LENGTH_LONG).show()
            return
        }

        layoutHolder!!.visibility = View.VISIBLE

        layoutHolder!!.setOnClickListener(null)

        // The first URL goes to imageView1 and the second, if any, to imageView2; with three URLs
        // the third is ignored, and with one URL the second view is left untouched.
        if (feed.imageUrls!=null && feed.imageUrls!!.isNotEmpty() && imageView1 !=null){

            imageView1!!.visibility = View.VISIBLE
            Glide.with(mAct!!)
                    .load(feed.imageUrls!![0])
                    .into(imageView1!!)

            if (feed.imageUrls!!.size>1){
                if (imageView2!=null) {
                    imageView2!!.visibility = View.VISIBLE
                    Glide.with(mAct!!)
                            .load(feed.imageUrls!![1])
                            .into(imageView2!!)
                }
            }

        } else {
            Log.d(TAG, "onViewInflated: Images array is null. Check imageUrls key in control panel manifest")
        }

        // A missing title leaves the title view's text unchanged and shows a toast, but the colour
        // step below still runs.
        if (feed.title!=null) {
            titleTV!!.text = feed.title
        } else {
            Log.d(TAG, "onViewInflated: Title is null. Check payload -> title key in control panel manifest")
            Toast.makeText(mAct, "Title is null. Check payload -> title key in control panel manifest", Toast.LENGTH_LONG).show()
        }

        // Hiding the subtitle view here also keeps the colour step below from applying subtitleHex
        // to it.
        if (feed.subtitle!=null){
            subtitleTV!!.text = feed.subtitle
        } else {
            if (subtitleTV!=null) {
                subtitleTV!!.visibility = View.GONE
            }
        }

        // Color.parseColor accepts strings such as "#1A2B3C" and throws for a null or unrecognised
        // one; the calls run in sequence, so a bad bgHex also skips the title and subtitle
        // colours, and the catch only logs.
        try {

            layoutHolder!!.setBackgroundColor(Color.parseColor(feed.bgHex))
            titleTV!!.setTextColor(Color.parseColor(feed.titleHex))

            if (subtitleTV!=null && subtitleTV!!.visibility == View.VISIBLE) {
                subtitleTV!!.setTextColor(Color.parseColor(feed.subtitleHex))
            }

        } catch (e : Exception){
            Log.d(TAG, "onViewInflated: $e")
        }

    }

    override fun setLayoutID() {
        layoutID = R.layout.header_widget_layout
    }

    override fun onClick(v: View?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, activity : CoordinatorActivity) : BaseFragment {
            val fragment = HeaderWidget()
            fragment.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle

            return fragment
        }

    }

}
