/*
 * Pages through images in a ViewPager2 whose adapter reads the images list. The constructor
 * fetches the slider feed at url and refreshes the adapter when it arrives. onMeasure fixes the
 * height from the width. While the view is attached and autoSlide is set, a main-thread handler
 * steps to the next page every delay milliseconds.
 */
package com.norvario.core.components

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.SliderFeed
import com.norvario.core.parsers.SliderController
import com.norvario.core.transactions.ReturnDelegate

/**
 * Image slider: downloads the slider feed at url (a list of image URLs) and pages through the
 * images, moving on every delay ms when autoSlide is set. Its height is ratio times its width.
 */
class Slider(private val mAct: CoordinatorActivity?, url: String?, private val autoSlide: Boolean) : FrameLayout(mAct!!) {

    /**
     * Height as a fraction of width. At width 1080 px and 0.5 the slider is 540 px high.
     */
    var ratio = 0.5f
    /**
     * Read each time the step is scheduled again, so a change applies from the next step.
     */
    var delay = 5000L
    var onImageClick: (() -> Unit)? = null

    private val pager = ViewPager2(mAct!!)
    private val images = ArrayList<String>()
    private val handler = Handler(Looper.getMainLooper())
    private val advance = object : Runnable {
        override fun run() {
            // Wraps around: with 3 images, page 2 goes to 0. With 0 or 1 images it keeps
            // rescheduling without moving.
            if (images.size > 1) pager.currentItem = (pager.currentItem + 1) % images.size
            handler.postDelayed(this, delay)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = images.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ImageView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Each bind also sets the tap listener, so onImageClick is looked up when the tap
                // happens.
                Glide.with(context).load(images[position]).into(holder.itemView as ImageView)
                holder.itemView.setOnClickListener { onImageClick?.invoke() }
            }
        }
        // Without a url no request is made and the pager stays empty.
        if (!url.isNullOrEmpty()) {
            SliderController(mAct).download(url, object : ReturnDelegate<SliderFeed> {
                override fun receive(value: SliderFeed?) {
                    images.clear()
                    // A null feed or data clears the slider.
                    images.addAll(value?.data ?: listOf())
                    pager.adapter!!.notifyDataSetChanged()
                }

                // Errors are ignored, and the pager keeps whatever it showed.
                override fun error(error: String?) {}
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The parent's height request is replaced by an exact height of width times ratio.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((width * ratio).toInt(), MeasureSpec.EXACTLY))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Scheduling starts on attach and stops on detach, so a view that is detached and attached
        // again has only one pending step.
        if (autoSlide) handler.postDelayed(advance, delay)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(advance)
        super.onDetachedFromWindow()
    }
}
