/*
 * Displays a single image from a parsed feed, optionally with a text overlay, and decides what a
 * tap on it does. onViewInflated parses the "payload" argument with getImageFeed and loads
 * feed.url into bgIV through Glide. It then wires the tap either to a feature from the app
 * manifest or to a full-screen zoomable popup built by showImagePopup and imageDetailView. The
 * overlay text view is shown and styled from the feed's overlay settings only when a title is
 * present. newInstance stores the OCVArgs under "args" and passes the activity to
 * setCoordinatorAct.
 */
package com.norvario.core.widget.views

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.models.getImageFeed
import java.io.Serializable

class ImageWidget : OCVFragment() {

    private val TAG = "ImageWidget - "

    private var imageView : ImageView?=null
    private var overlayTextView : TextView?=null

    override fun onViewInflated() {

        arguments ?: run {
            Log.d(TAG, "onViewInflated: arguments are null")
            return
        }

        val payload = arguments!!.get("payload") as String
        val feed = payload.getImageFeed()

        imageView = findViewById(R.id.bgIV)
        overlayTextView = findViewById(R.id.viewAllPostsTV)

        // Without the background view nothing else is set up, including the overlay.
        if (imageView ==null){
            Log.d(TAG, "onViewInflated: imageView is null")
            return
        }

        Glide.with(mAct!!)
                .load(feed.url)
                .into(imageView!!)

        // A linked feature opens on tap; otherwise the image is shown full screen
        if (feed.featureID!=null){
            imageView?.setOnClickListener {
                try {
                    // The manifest and feature are looked up at tap time, not when the view is
                    // built; a host that is not a ManifestActivity, or a manifest not yet parsed,
                    // throws into the catch, which only logs.
                    val manifest = (mAct as ManifestActivity).parser.appManifest!!
                    // A featureID that is not a key in the features map ends the tap without any
                    // action.
                    val feature : FeatureObject = manifest.features[feed.featureID!!] ?: return@setOnClickListener
                    val instance = ManifestActionRunner.getInstance(mAct!!)
                    instance.runFeature((mAct as ManifestActivity).parser.appManifest!!, feature)
                } catch (e: Exception){
                    Log.d(TAG, "onClick: $e")
                }
            }
        } else {
            imageView!!.setOnClickListener {
                // The listener captures feed, so with a null url taps do nothing.
                if (feed.url!=null){
                    showImagePopup(feed.url!!)
                }
            }
        }

        if (feed.overlay!=null && overlayTextView!=null){

            if (feed.overlay!!.title!=null){
                overlayTextView!!.visibility = View.VISIBLE
                overlayTextView!!.text = feed.overlay!!.title
                // titleSize is used as the text size in scaled pixels, so a value of 14 gives 14sp
                // text.
                overlayTextView!!.textSize = feed.overlay!!.titleSize!!.toFloat()
                overlayTextView!!.setBackgroundColor(Color.parseColor(feed.overlay!!.titleBGHex))
                overlayTextView!!.setTextColor(Color.parseColor(feed.overlay!!.titleHex))
            }

        } else {
            Log.d(TAG, "onViewInflated: feed.overlay or overlayTextView is null")
        }

    }

    private fun showImagePopup(url: String){
        // The dialog uses the OCVDefaultDialog style and the faq_image_popup layout, whose
        // PhotoView lets the user pinch-zoom the loaded image.
        val dialog = Dialog(mAct!!,R.style.OCVDefaultDialog)
        val popup : View = imageDetailView()

        val close : FloatingActionButton = popup.findViewById(R.id.blog_image_close)
        val image : PhotoView = popup.findViewById(R.id.blog_image_webview)

        close.setOnClickListener { dialog.dismiss() }

        Glide.with(mAct!!).load(url).into(image)

        dialog.setContentView(popup)

        // Attributes are copied from the dialog window, set to MATCH_PARENT both ways and assigned
        // after show(), so the popup fills the window instead of keeping the style's default size.
        val lp = WindowManager.LayoutParams()
        val window : Window? = dialog.window
        lp.copyFrom(window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.show()
        dialog.window?.attributes = lp
    }

    private fun imageDetailView(): View {
        // With a null root, the popup root's own layout attributes are not applied; the size comes
        // from the dialog window settings in showImagePopup.
        return LayoutInflater.from(mAct).inflate(R.layout.faq_image_popup, null, false)
    }

    override fun setLayoutID() {
        layoutID = R.layout.image_widget_layout
    }

    override fun onClick(v: View?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, activity : CoordinatorActivity) : BaseFragment {
            val fragment = ImageWidget()
            fragment.setCoordinatorAct(activity)

            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle

            return fragment
        }

    }

}
