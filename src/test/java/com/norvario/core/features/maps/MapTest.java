/*
 * Robolectric tests of the map feature; each test opens the app straight to the map or the parks
 * list through the main manifest's openToFeature and checks the screen against the map_parks.json
 * feed. The map tests check that the feed pins appear as markers inside the visible region in feed
 * order, and they read the legend dialog and drop a pin through the typed-coordinates dialog. They
 * also move the camera to a faked GPS fix, filter by pin type and open a pin's detail, while the
 * list test checks rows and a row's detail. Views, dialogs, markers and the location fix come from
 * the Maps helpers.
 */
package com.norvario.core.features.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norvario.core.R;
import com.norvario.core.features.map_2.MapDetailViewFragment2;
import com.norvario.core.models.PinType;
import com.norvario.start.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class MapTest {
    /** Drops a pin at the typed latitude and longitude through the drop-pin dialog. */
    private static void dropPinAt(AppRun run, String lat, String lon) {
        // The droppin button opens a dialog, the lat/long option shows the coordinate fields, and
        // the drop button places the pin; each step is settled before the latest dialog is read
        // again.
        run.root().findViewById(R.id.droppin).performClick();
        run.settle();
        Maps.dialog().findViewById(R.id.pin_placement_latlong).performClick();
        run.settle();
        ((EditText) Maps.dialog().findViewById(R.id.drop_pin_lat_selector)).setText(lat);
        ((EditText) Maps.dialog().findViewById(R.id.drop_pin_long_selector)).setText(lon);
        Maps.dialog().findViewById(R.id.drop_pin_latlng_drop).performClick();
        run.settle();
    }

    private static JSONArray points() throws Exception {
        // Maps.feed wraps the file under a, so a holds the feed and its points array lists the
        // pins in feed order.
        return Maps.feed("map_parks.json").getJSONObject("a").getJSONArray("points");
    }

    @Test
    public void mapShowsTheFeedPinsFittedTheLegendAPlacedPinAndAPinOpensItsDetail() throws Exception {
        JSONArray points = points();
        try (AppRun run = new AppRun(Maps.openTo("map"))) {
            run.launch(null);
            GoogleMap map = Maps.map(run.root());
            List<String> titles = new ArrayList<>();
            // The visible bounds are read once after launch; each pin must lie strictly inside
            // them, so a pin exactly on an edge fails.
            LatLngBounds seen = map.getProjection().getVisibleRegion().latLngBounds;
            for (int i = 0; i < points.length(); i++) {
                JSONObject p = points.getJSONObject(i);
                titles.add(p.getString("title"));
                double lat = p.getDouble("latitude"), lon = p.getDouble("longitude");
                assertTrue(lat > seen.southwest.latitude && lat < seen.northeast.latitude
                        && lon > seen.southwest.longitude && lon < seen.northeast.longitude);
            }
            // Marker titles must equal the feed titles in the same order, so no other marker may
            // be on the map yet.
            assertEquals(titles, Maps.titles(map));

            run.root().findViewById(R.id.legendbutton).performClick();
            run.settle();
            JSONObject types = Maps.feed("map_parks.json").getJSONObject("a").getJSONObject("pinTypes");
            // Only the park and field pin types are looked up; their titles must appear among the
            // legend dialog's shown texts.
            for (String key : new String[] {"park", "field"})
                assertTrue(Maps.dialogTexts().contains(types.getJSONObject(key).getString("title")));
            // The legend is dismissed before the drop-pin flow opens its own dialog.
            Maps.dialog().dismiss();

            dropPinAt(run, "38.6", "-90.3");
            // The dropped pin is the marker titled User Pin and must sit at the typed latitude
            // 38.6, within 1e-9.
            assertEquals(38.6, Maps.marker(map, "User Pin").getPosition().latitude, 1e-9);

            JSONObject first = points.getJSONObject(0);
            // Clicking the first feed pin's marker must open MapDetailViewFragment2 showing that
            // pin's title and address.
            map.clickMarker(Maps.marker(map, first.getString("title")));
            run.settle();
            assertTrue(run.top() instanceof MapDetailViewFragment2);
            assertTrue(run.texts().containsAll(List.of(first.getString("title"), first.getString("address"))));
        }
    }

    @Test
    public void locationButtonWithoutTheMapsOwnFixAndAMistypedPinKeepTheMapUp() throws Exception {
        try (AppRun run = new AppRun(Maps.openTo("map"))) {
            run.launch(null);
            GoogleMap map = Maps.map(run.root());
            // Location is granted only now, so the map's own location layer is still off.
            Maps.locate(38.62, -90.2);
            run.root().findViewById(R.id.near_me).performClick();
            run.settle();
            // The near_me button must move the camera to the faked fix at latitude 38.62.
            assertEquals(38.62, map.getCameraPosition().target.latitude, 1e-9);

            // A dash and a dot are not numbers, so the drop must be refused with the out-of-bounds
            // toast while the map stays up.
            dropPinAt(run, "-", ".");
            assertEquals("Latitude or Longitude out of bounds!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void typeFilterKeepsThePinsOfTheTickedType() throws Exception {
        JSONArray points = points();
        String title = Maps.feed("map_parks.json").getJSONObject("a").getJSONObject("pinTypes").getJSONObject("field").getString("title");
        try (AppRun run = new AppRun(Maps.openTo("map"))) {
            run.launch(null);
            run.root().findViewById(R.id.searchbutton).performClick();
            run.settle();
            Spinner types = Maps.dialog().findViewById(R.id.map_search_type_select);
            for (int i = 0; i < types.getAdapter().getCount(); i++) {
                // Only the drop-down row whose PinType title equals the field type's title gets
                // its checkbox ticked; the other rows are left as built.
                if (title.equals(((PinType) types.getAdapter().getItem(i)).getTitle()))
                    ((CheckBox) types.getAdapter().getDropDownView(i, null, types).findViewById(R.id.spinner_checkbox)).setChecked(true);
            }
            Maps.dialog().findViewById(R.id.map_search).performClick();
            run.settle();
            // The expected markers are the feed pins whose pinType is field, in feed order.
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < points.length(); i++)
                if (points.getJSONObject(i).getString("pinType").equals("field")) expected.add(points.getJSONObject(i).getString("title"));
            GoogleMap map = Maps.map(run.root());
            assertEquals(expected, Maps.titles(map));
        }
    }

    @Test
    public void listShowsTheSamePinsAndARowOpensItsDetail() throws Exception {
        JSONArray points = points();
        // parksList opens the list view instead of the map.
        try (AppRun run = new AppRun(Maps.openTo("parksList"))) {
            run.launch(null);
            List<String> texts = run.texts();
            // Every pin's title and address must appear among the shown texts.
            for (int i = 0; i < points.length(); i++)
                assertTrue(texts.containsAll(List.of(points.getJSONObject(i).getString("title"), points.getJSONObject(i).getString("address"))));
            String second = points.getJSONObject(1).getString("title");
            // Clicking the second row's title must open the detail, whose map shows that pin's
            // marker alone.
            run.click(second);
            assertTrue(run.top() instanceof MapDetailViewFragment2);
            assertEquals(List.of(second), Maps.titles(Maps.map(run.root())));
        }
    }
}
