// Stand-in for Google Maps' Projection: Web Mercator between LatLng and view pixels for one camera and view size
// (the world is 256 dp wide at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double world, centerX, centerY;
    private final int width, height;

    /**
     * Tilt is ignored and the camera is treated as looking straight down, while the real
     * projection accounts for tilt and bearing.
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        world = 256 * density * Math.pow(2, camera.zoom);
        centerX = x(camera.target, world);
        centerY = y(camera.target, world);
        this.width = width;
        this.height = height;
    }

    static double x(LatLng p, double world) { return (p.longitude + 180) / 360 * world; }

    static double y(LatLng p, double world) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static LatLng latLng(double x, double y, double world) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location, world) - centerX + width / 2.0),
                (int) Math.round(y(location, world) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(point.x - width / 2.0 + centerX, point.y - height / 2.0 + centerY, world);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
