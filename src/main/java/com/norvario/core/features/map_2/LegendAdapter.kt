/*
 * Binds a sorted vector of PinType items into the map fragment's legend rows: BaseAdapter drives
 * row creation and binding, and this class supplies the row holder and fills each row with the
 * type's title and marker bitmap.
 */
package com.norvario.core.features.map_2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.models.PinType
import java.util.Vector

class LegendAdapter(val recyclerView: RecyclerView,
            val sortedPinTypes: Vector<PinType>,
            val fragment: MapViewFragment2,
            private val activity: CoordinatorActivity,
            viewID: Int):
    BaseAdapter<MapViewFragment2.LegendViewHolder, PinType>(activity, recyclerView, sortedPinTypes, viewID) {
    override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): MapViewFragment2.LegendViewHolder {
        val view = getView(parent)
        // LegendViewHolder is an inner class of MapViewFragment2, so every holder is created
        // through this fragment instance.
        return fragment.LegendViewHolder(view)
    }

    override fun onBind(holder: MapViewFragment2.LegendViewHolder, item: PinType, position: Int) {
        val name = holder.name
        val icon = holder.icon

        name.text = item.title
        icon.setImageBitmap(item.getMarker(activity.resources))
    }
}
