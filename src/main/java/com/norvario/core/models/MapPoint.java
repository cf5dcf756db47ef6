package com.norvario.core.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.List;

/**
 * A pin of a map feed. Java, because it is a ClusterItem whose getTitle() Kotlin also reads as
 * {@code title}. Coordinates are numeric strings; dates are epoch values; {@code extra} is an
 * untyped JSON object (may name a featureID).
 */
public class MapPoint implements ClusterItem, Serializable {
    private String title;
    public String subtitle, address, description, pinType, filterPrimary, filterSecondary;
    public String latitude, longitude;
    public List<String> tags;
    public Long startDate, endDate;
    public boolean favorited;
    public Object extra;

    public String getTitle() { return title == null ? "" : title; }

    public void setTitleRaw(String title) { this.title = title; }

    public String getSnippet() { return subtitle; }

    public LatLng getPosition() { return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)); }
}
