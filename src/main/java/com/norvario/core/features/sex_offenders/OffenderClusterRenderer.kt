package com.norvario.core.features.sex_offenders

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.OffenderWatchPin

/**
 * Draws each offender with the given pin image (the default marker when it could not be decoded),
 * and a group of them as a numbered disc titled clusterTitle.
 */
class OffenderClusterRenderer(
    act: CoordinatorActivity,
    map: GoogleMap,
    manager: ClusterManager<OffenderWatchPin>,
    private val pin: Bitmap?,
    private val clusterTitle: String
) : DefaultClusterRenderer<OffenderWatchPin>(act, map, manager) {

    override fun onBeforeClusterItemRendered(item: OffenderWatchPin, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        if (pin != null) markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pin))
    }

    override fun onBeforeClusterRendered(cluster: Cluster<OffenderWatchPin>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        markerOptions.title(clusterTitle)
    }
}
