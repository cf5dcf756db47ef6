// Stand-in for the Google Places SDK's Place: the fields the app asks for (only LAT_LNG), Serializable so the
// autocomplete result Intent can carry it.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

public final class Place implements Serializable {
    public enum Field { LAT_LNG }

    private final Double latitude, longitude;

    private Place(LatLng latLng) {
        latitude = latLng == null ? null : latLng.latitude;
        longitude = latLng == null ? null : latLng.longitude;
    }

    public LatLng getLatLng() { return latitude == null ? null : new LatLng(latitude, longitude); }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private LatLng latLng;

        public Builder setLatLng(LatLng latLng) { this.latLng = latLng; return this; }
        public Place build() { return new Place(latLng); }
    }
}
