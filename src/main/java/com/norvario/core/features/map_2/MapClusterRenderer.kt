/*
 * Renders MapPoint markers for a ClusterManager, replacing each single pin's default icon with the
 * bitmap that mapFeed supplies for its pin type. A flag lets the caller turn clustering off so
 * that every item is drawn as its own marker.
 */
package com.norvario.core.features.map_2

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.MapPoint
import com.norvario.core.models.MapV4Feed

/** Draws each map pin with its pin type's marker; useClustering(false) shows every pin on its own. */
class MapClusterRenderer(
    private val act: CoordinatorActivity,
    map: GoogleMap,
    manager: ClusterManager<MapPoint>,
    private val mapFeed: MapV4Feed
) : DefaultClusterRenderer<MapPoint>(act, map, manager) {

    /**
     * Read by shouldRenderAsCluster. It starts true, so the base class's own cluster rule applies
     * until useClustering(false) is called.
     */
    private var clustering = true

    fun useClustering(use: Boolean) {
        clustering = use
    }

    /**
     * Both conditions must hold. With clustering off, no group becomes a cluster; with it on, the
     * base class decides as usual.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<MapPoint>) = clustering && super.shouldRenderAsCluster(cluster)

    override fun onBeforeClusterItemRendered(item: MapPoint, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // This runs after super, so the pin-type bitmap replaces whatever icon the default options
        // set. The bitmap comes from the feed's entry for item.pinType, built with the activity's
        // resources.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapFeed.getPinType(item.pinType).getMarker(act.resources)))
    }
}
