// Stand-in for the Google Places SDK client: the app only creates it, so it has no requests here.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
