/*
 * build turns build.one into a RecyclerView that fills the given FrameLayout. It uses a grid or
 * list layout manager and an inline adapter that creates MenuHolders. Row heights are divided from
 * the container when numberRowsToShow is set. MenuHolder.bind applies per-feature colors, with
 * manifest colors as fallback, picks the icon source and runs the feature on tap.
 */
package com.norvario.core.manifest.builders

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MainManifestFeed

/**
 * Builds the main menu (the features of build.one) into the fill container: a list, or a grid of
 * menuColumnAmount columns when menuType is "grid". numberRowsToShow rows fill the container's
 * height. A tap runs the feature.
 */
class SectionOneBuilder {

    fun build(mAct: CoordinatorActivity, fl: FrameLayout, manifest: MainManifestFeed) {
        // Keys in build.one with no matching feature are skipped. The menu keeps build.one's
        // order.
        val features = (manifest.build?.one ?: listOf()).mapNotNull { manifest.features[it] }
        // Any menuType other than exactly "grid" gives a list.
        val grid = manifest.menuType == "grid"
        // A missing or non-numeric value gives 0, which leaves item heights as inflated.
        val rows = manifest.numberRowsToShow?.toIntOrNull() ?: 0
        val list = RecyclerView(mAct)
        // A non-numeric column amount falls back to 3 columns.
        list.layoutManager = if (grid) GridLayoutManager(mAct, manifest.menuColumnAmount.toIntOrNull() ?: 3)
                             else LinearLayoutManager(mAct)
        list.adapter = object : RecyclerView.Adapter<MenuHolder>() {
            override fun getItemCount() = features.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
                val view = LayoutInflater.from(mAct).inflate(
                    if (grid) R.layout.section1_grid_item else R.layout.section1_list_item, parent, false)
                // The parent's height is 0 until it is laid out, and then the XML height stays.
                // For example, a 1200 px parent with 4 rows gives 300 px items.
                if (rows > 0 && parent.height > 0) view.layoutParams.height = parent.height / rows
                return MenuHolder(view)
            }

            override fun onBindViewHolder(holder: MenuHolder, position: Int) {
                holder.bind(mAct, manifest, features[position], grid)
            }
        }
        fl.addView(list, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Holders are reused across positions, so bind resets the icon's visibility and color filter
     * before setting them again.
     */
    class MenuHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.section1_title)
        private val icon: ImageView = view.findViewById(R.id.section1_icon)

        fun bind(mAct: CoordinatorActivity, manifest: MainManifestFeed, feature: FeatureObject, grid: Boolean) {
            title.text = feature.title
            (feature.textHex ?: manifest.buttonTextHex)?.let { title.setTextColor(Color.parseColor(it)) }
            (feature.backgroundHex ?: manifest.buttonHex)?.let { itemView.setBackgroundColor(Color.parseColor(it)) }
            icon.visibility = View.VISIBLE
            icon.clearColorFilter()
            // A named drawable takes precedence over imageURL. The tint applies only to the named
            // drawable, and with neither source the icon is hidden.
            if (!feature.image.isNullOrEmpty()) {
                icon.setImageDrawable(ManifestResourceRunner.getInstance(mAct)!!.getMenuIcon(feature.image))
                (feature.iconHex ?: manifest.iconHex)?.let { icon.setColorFilter(Color.parseColor(it)) }
            } else if (!feature.imageURL.isNullOrEmpty()) {
                Glide.with(mAct).load(feature.imageURL).into(icon)
            } else {
                icon.visibility = View.GONE
            }
            // The indicator and separator exist only in the list item layout, so they are skipped
            // for the grid.
            if (!grid) {
                itemView.findViewById<View>(R.id.section1_indicator).visibility =
                    if (manifest.listMenuShowIndicator) View.VISIBLE else View.GONE
                manifest.type0SeparatorHex?.let {
                    itemView.findViewById<View>(R.id.section1_separator).setBackgroundColor(Color.parseColor(it))
                }
            }
            itemView.setOnClickListener { ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature) }
        }
    }
}
