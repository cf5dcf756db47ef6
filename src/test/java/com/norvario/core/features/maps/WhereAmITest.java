package com.norvario.core.features.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.GoogleMap;
import com.norvario.core.R;
import com.norvario.start.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp", shadows = WhereAmITest.OneStreetGeocoder.class)
public class WhereAmITest {
    /** A geocoder that knows one street: every position is on it. */
    @Implements(Geocoder.class)
    public static class OneStreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.ENGLISH);
            a.setAddressLine(0, "1 Main St, Norvario");
            return List.of(a);
        }
    }

    @Test
    public void refusingLocationStopsTheLoader() throws Exception {
        try (AppRun run = new AppRun(Maps.openTo("whereAmI"))) {
            run.launch(null);
            // The denial for fine location is delivered straight to the activity under request
            // code 41.
            run.controller.get().onRequestPermissionsResult(41,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
            run.settle();
            assertFalse(run.controller.get().isLoading());
        }
    }

    @Test
    public void showsTheDevicePositionWithItsAddressAndRefreshes() throws Exception {
        Maps.locate(38.62, -90.2);
        try (AppRun run = new AppRun(Maps.openTo("whereAmI"))) {
            run.launch(null);
            // The coordinates are expected as shown texts in Java's double form, which prints
            // -90.20 as "-90.2".
            assertTrue(run.texts().containsAll(List.of("1 Main St, Norvario", "38.62", "-90.2")));
            GoogleMap map = Maps.map(run.root());
            assertEquals(38.62, Maps.marker(map, "1 Main St, Norvario").getPosition().latitude, 1e-9);
            // The camera must centre on the fix. The map object is kept so the camera can be
            // checked again after the refresh.
            assertEquals(-90.2, map.getCameraPosition().target.longitude, 1e-9);

            Maps.locate(38.65, -90.25);
            // The new fix is set before the refresh item runs, so the refresh must show 38.65,
            // -90.25 and move the camera there.
            Maps.menu(run, R.id.menu_whereami_refresh);
            assertTrue(run.texts().containsAll(List.of("38.65", "-90.25")));
            assertEquals(38.65, map.getCameraPosition().target.latitude, 1e-9);
        }
    }
}
