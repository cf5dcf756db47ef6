/*
 * Shows one gallery item full-size with its title, flanked by previous and next thumbnails, and
 * lets the user step through the list. onViewInflated reads "items" and "index" from the arguments
 * bundle and checks the index before calling bind. bind redraws everything for currentIndex, and
 * each tap on a neighbour thumbnail or arrow changes currentIndex by one and calls bind again. The
 * menu action shares the item currently shown.
 */
package com.norvario.core.features.gallery

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.GalleryItem
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class GalleryDetailFragment : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args : OCVArgs, activity : CoordinatorActivity) : BaseFragment{
            val fragment  = GalleryDetailFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in onViewInflated; bind and onOptionsItemSelected index into it, so they must run
     * only after it is set.
     */
    lateinit var items : Vector<GalleryItem>
    /**
     * Kept between 0 and items.size - 1, because bind shows a neighbour, and lets the user move to
     * it, only when that neighbour exists.
     */
    var currentIndex : Int = 0

    val galleryImage : AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.gallery_detail_image) }
    val galleryTitle : AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.gallery_detail_title) }
    val galleryPreviewCenter : LinearLayout by lazy { findViewById<LinearLayout>(R.id.gallery_preview_center) }
    val galleryPreviewLeft : LinearLayout by lazy { findViewById<LinearLayout>(R.id.gallery_preview_left) }
    val galleryPreviewRight : LinearLayout by lazy { findViewById<LinearLayout>(R.id.gallery_preview_right) }
    val galleryLeft : MaterialIconView by lazy { findViewById<MaterialIconView>(R.id.gallery_detail_left) }
    val galleryRight : MaterialIconView by lazy { findViewById<MaterialIconView>(R.id.gallery_detail_right) }

    /**
     * The arrow icons keep listeners from earlier bind calls, so these flags, cleared at the list
     * ends, stop a tap there from moving the index out of range.
     */
    var leftClickable = true
    var rightClickable = true

    override fun onViewInflated() {
        items = arguments!!.get("items") as Vector<GalleryItem>
        if(items.isEmpty())
            items = Vector()
        currentIndex = arguments!!.get("index") as Int
        // An index outside the list closes the fragment instead of binding; for example, with 3
        // items an index of 3 or -1 pops the fragment off the back stack.
        if(items.size > currentIndex && currentIndex >= 0) {
            setHasOptionsMenu(true)
            bind()
        } else{
            mAct.fragmentCoordinator.popBackStack(this)
        }
    }

    override fun onClick(view: View) {

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu,inflater)

        try {
            var typedValue = TypedValue()
            // Resolves the theme's foregroundColor so the inflated menu icons are tinted to match;
            // if inflation throws, the error is logged and no items from menu_gallery are added.
            mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
            var color = typedValue.data
            MaterialMenuInflater.with(context)
                .setDefaultColor(color)
                .inflate(R.menu.menu_gallery, menu)

        } catch (e: Exception) {
            Log.e("OCV - Layout Error", "Menu failed to inflate")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Every selected menu item triggers a share of the current item's title and large image
        // URL, whatever the item's id.
        mAct.share(items[currentIndex].title,items[currentIndex].image!!.large)

        return super.onOptionsItemSelected(item)
    }

    /**
     * Loads the current item into both the main image and the centre preview, then sets up the
     * left and right neighbours.
     */
    fun bind(){
        Glide.with(this).load(items[currentIndex].image!!.large).into(this.galleryImage)
        this.galleryTitle.text = items[currentIndex].title

        val thumb = this.galleryPreviewCenter.findViewById<AppCompatImageView>(R.id.gallery_image)
        val thumbTitle = this.galleryPreviewCenter.findViewById<AppCompatTextView>(R.id.gallery_title)

        Glide.with(this).load(items[currentIndex].image!!.large).into(thumb)
        thumbTitle.text = items[currentIndex].title

        // At index 0 the left preview is hidden, left taps are disabled and the arrow is dimmed to
        // 0.25 alpha; otherwise it shows item currentIndex - 1.
        if(currentIndex != 0){
            this.galleryPreviewLeft.visibility = View.VISIBLE
            leftClickable = true
            this.galleryLeft.alpha = 1f
            val thumb = this.galleryPreviewLeft.findViewById<AppCompatImageView>(R.id.gallery_image)
            val thumbTitle = this.galleryPreviewLeft.findViewById<AppCompatTextView>(R.id.gallery_title)

            val params = thumb.layoutParams
            // Thumbnail and title width are set to 65 dp, converted by the activity's getDP.
            params.width = mAct.getDP(65)
            params.height = mAct.getDP(65)

            Glide.with(this).load(items[currentIndex - 1].image!!.large).into(thumb)
            thumbTitle.text = items[currentIndex - 1].title
            thumbTitle.width = mAct.getDP(65)

            // The listener reads currentIndex when it is clicked, so setting it again on each bind
            // keeps it in step with the current item.
            thumb.setOnClickListener(){
                currentIndex--
                bind()
            }
            this.galleryLeft.setOnClickListener(){
                if(leftClickable) {
                    currentIndex--
                    bind()
                }
            }
        } else {
            this.galleryPreviewLeft.visibility = View.INVISIBLE
            leftClickable = false
            this.galleryLeft.alpha = 0.25f
        }

        // With 5 items, index 4 hides the right side and index 3 shows item 4 as the next preview.
        if(currentIndex < items.size - 1){
            this.galleryPreviewRight.visibility = View.VISIBLE
            rightClickable = true
            this.galleryRight.alpha = 1f

            val thumb = this.galleryPreviewRight.findViewById<AppCompatImageView>(R.id.gallery_image)
            val thumbTitle = this.galleryPreviewRight.findViewById<AppCompatTextView>(R.id.gallery_title)

            val params = thumb.layoutParams
            params.width = mAct.getDP(65)
            params.height = mAct.getDP(65)

            Glide.with(this).load(items[currentIndex + 1].image!!.large).into(thumb)
            thumbTitle.text = items[currentIndex + 1].title
            thumbTitle.width = mAct.getDP(65)

            thumb.setOnClickListener(){
                currentIndex++
                bind()
            }

            this.galleryRight.setOnClickListener(){
                if(rightClickable) {
                    currentIndex++
                    bind()
                }
            }
        } else {
            // Hiding the preview and clearing rightClickable together keeps the last item from
            // being stepped past.
            this.galleryPreviewRight.visibility = View.INVISIBLE
            rightClickable = false
            this.galleryRight.alpha = 0.25f
        }
    }
    override fun setLayoutID() {
        // The base class inflates this layout; the lazy view lookups above find their views in it.
        layoutID = R.layout.gallery_detail_frag
    }
}
