// Stand-in for android-maps-utils' ClusterItem: a point a ClusterManager groups and draws.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();

    /** Marker stacking order; null keeps the default. */
    default Float getZIndex() { return null; }
}
