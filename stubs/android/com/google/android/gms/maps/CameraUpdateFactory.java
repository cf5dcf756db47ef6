// Stand-in for Google Maps' CameraUpdateFactory: camera moves to a point, a point and zoom, a position, or bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, c.zoom, c.tilt));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, zoom, c.tilt));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((c, w, h, d) -> cameraPosition);
    }

    /** The largest zoom that shows all of bounds inside the view less padding on each side, as the real SDK. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h, d) -> {
            if (w == 0 || h == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            double world = 256 * d;
            double west = Projection.x(bounds.southwest, world), east = Projection.x(bounds.northeast, world);
            double north = Projection.y(bounds.northeast, world), south = Projection.y(bounds.southwest, world);
            double zoom = Math.min(Math.log(Math.max(1, w - 2 * padding) / (east - west)),
                    Math.log(Math.max(1, h - 2 * padding) / (south - north))) / Math.log(2);
            return new CameraPosition(Projection.latLng((west + east) / 2, (north + south) / 2, world), (float) zoom, c.tilt);
        });
    }
}
