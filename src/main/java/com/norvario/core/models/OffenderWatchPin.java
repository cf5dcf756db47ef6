package com.norvario.core.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A registered offender from the OffenderWatch feed, placed on the map at his address. */
public class OffenderWatchPin implements ClusterItem, Serializable {
    public String title = "", name = "", subtitle = "", address = "";
    public String offenderID, content;
    public double latitude, longitude;
    public List<String> images = new ArrayList<>();

    public String getTitle() { return title; }

    public String getSnippet() { return subtitle; }

    public LatLng getPosition() { return new LatLng(latitude, longitude); }
}
