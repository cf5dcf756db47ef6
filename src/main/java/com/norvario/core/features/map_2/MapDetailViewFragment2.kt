/*
 * Shows the detail page of one MapPoint, taken from the arguments together with the MapV4Feed that
 * supplies its pin-type marker. onCreate sets the screen header from the point's title.
 * onViewInflated then fills the bound layout, hides the sections this screen never uses and any
 * empty ones, and starts an embedded MapView. That MapView receives its lifecycle by hand from
 * onResume, onPause and onDestroyView, so those calls have to stay in step with the fragment's
 * own.
 */
package com.norvario.core.features.map_2

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.databinding.MapDetail2Binding
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapV4Feed
import com.norvario.core.utility.OCVArgs

/** One map pin: title, subtitle, address with its marker (a tap asks for directions), a small map, tags and description. */
class MapDetailViewFragment2 : OCVFragment() {

    /**
     * Set in onViewInflated and read by the lifecycle overrides that drive the embedded MapView.
     */
    private lateinit var binding: MapDetail2Binding

    override fun setLayoutID() {
        layoutID = R.layout.map_detail2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        header = (arguments.get("item") as MapPoint).title
    }

    override fun onViewInflated() {
        val item = arguments.get("item") as MapPoint
        val mapFeed = arguments.get("map") as MapV4Feed
        binding = MapDetail2Binding.bind(requireView())
        // The pager, dots, list and plain text detail are hidden whatever the point holds.
        binding.mapDetailViewPager.visibility = View.GONE
        binding.mapDetailDots.visibility = View.GONE
        binding.mapDetailList.visibility = View.GONE
        binding.mapTextDetail.visibility = View.GONE
        binding.mapDetailTitle.text = item.title
        binding.mapDetailSubtitle.text = item.subtitle
        binding.mapDetailAddress.text = item.address
        binding.mapDetailPin.setImageBitmap(mapFeed.getPinType(item.pinType).getMarker(mAct.resources))
        // Tapping the address row opens a directions link whose destination is the pin's latitude
        // and longitude.
        binding.addressHeader.setOnClickListener {
            mAct.transactionCoordinator.openLink("https://maps.google.com/maps?daddr=${item.latitude},${item.longitude}")
        }
        // Null or empty tags hide the whole card. Otherwise the tags read as one line, e.g. [park,
        // trail] gives "park, trail".
        if (item.tags.isNullOrEmpty()) binding.tagsCard.visibility = View.GONE
        else binding.mapDetailTags.text = item.tags.joinToString(", ")
        // A null or blank description hides both its header and its card. Otherwise the text is
        // loaded as HTML over a transparent background.
        if (item.description.isNullOrBlank()) {
            binding.mapDetailHeader.visibility = View.GONE
            binding.mapDetailDescriptionCard.visibility = View.GONE
        } else {
            binding.mapDetailHeader.text = getString(R.string.maps_description)
            binding.mapDetailDescription.setBackgroundColor(Color.TRANSPARENT)
            binding.mapDetailDescription.loadData(item.description, "text/html", "utf-8")
        }
        // The MapView needs onCreate before getMapAsync. No saved map state is passed.
        binding.mapDetailMap2.onCreate(null)
        binding.mapDetailMap2.getMapAsync { map ->
            map.addMarker(MarkerOptions().position(item.position).title(item.title))
            // Adds one marker at the point and centres the camera on it at zoom 15.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(item.position, 15f))
        }
    }

    override fun onResume() {
        super.onResume()
        binding.mapDetailMap2.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapDetailMap2.onPause()
    }

    /**
     * The MapView is destroyed before super tears the fragment's view down.
     */
    override fun onDestroyView() {
        binding.mapDetailMap2.onDestroy()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment = MapDetailViewFragment2().apply {
            setCoordinatorAct(activity)
            setArguments(Bundle().apply { putSerializable("args", args) })
        }
    }
}
