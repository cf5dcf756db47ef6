/*
 * A ViewPager whose pages are ImageViews, one per carousel item. setList installs an adapter over
 * the given list. Each page asks Glide for the item's image, with its thumb as a thumbnail shown
 * until the full image arrives.
 */
package com.norvario.core.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.norvario.core.models.CarouselItem

/** A swipeable row of images: each page shows an item's thumbnail, then its full image. */
class CarouselView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * The scale is read when a page is created, so calling setScale after setList changes only
     * pages built later.
     */
    private var scale = ImageView.ScaleType.FIT_CENTER

    fun setScale(scale: ImageView.ScaleType) {
        this.scale = scale
    }

    fun setList(list: List<CarouselItem>) {
        adapter = object : PagerAdapter() {
            override fun getCount() = list.size

            // Each page object is its ImageView, so a view matches only its own page.
            override fun isViewFromObject(view: View, page: Any) = view === page

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(context)
                image.scaleType = scale
                Glide.with(this@CarouselView).load(list[position].image)
                    .thumbnail(Glide.with(this@CarouselView).load(list[position].thumb)).into(image)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
                // The page is removed when the pager drops it, which keeps a bounded number of
                // ImageViews attached.
                container.removeView(page as View)
            }
        }
    }
}
