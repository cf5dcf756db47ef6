/*
 * Robolectric tests cover the Tag Along feature. They start a recorded session from fake device
 * positions, list and delete saved trips, open an unreadable trips file, follow another session
 * loaded from sample server data, and show the notice when location is off. The tests launch with
 * data() so the feature is first on the menu, and they pick dialog options through Maps.choose.
 * They check map markers, and saved() reads back the trips the app wrote to tagAlong.txt as
 * Java-serialized objects.
 */
package com.norvario.core.features.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norvario.core.R;
import com.norvario.core.features.tagalong.TagAlongMapFragment;
import com.norvario.core.features.tagalong.TagAlongTripsFragment;
import com.norvario.core.features.tagalong.Trip;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class TagAlongTest {
    private static List<Trip> saved(AppRun run) throws Exception {
        // The file is read with Java serialization and cast unchecked to List<Trip>. Content that
        // is not a serialization stream throws from readObject.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(run.controller.get().getFilesDir(), "tagAlong.txt")))) {
            return (List<Trip>) in.readObject();
        }
    }

    /** The sample data with Tag Along first on the menu, in view. */
    private static File data() throws Exception {
        // JSONArray.put with an index overwrites slot 0 of build.one rather than inserting before
        // it, so the feature that held that slot leaves it.
        return TestData.withMainManifest(m -> m.getJSONObject("build").getJSONArray("one").put(0, "tagalong"));
    }

    @Test
    public void ownSessionDropsAPinAtEachNewPositionAndTheTripCanBeDeleted() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        // The shadowed battery reports 77 percent, which the second pin is expected to record.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        Maps.locate(38.62, -90.2);
        try (AppRun run = new AppRun(data())) {
            run.launch(null);
            run.click("Tag Along");
            // Dialog texts 1 to 3 are the three choices; index 0 is left out of the check.
            assertEquals(List.of("Start a Session", "View Your Previous Sessions", "Tag Along with Someone Else"), Maps.dialogTexts().subList(1, 4));
            Maps.choose(run, "Start a Session");
            assertTrue(run.top() instanceof TagAlongMapFragment);
            // Advancing the main looper's clock by 11 seconds runs the delayed tasks due by then
            // before the position moves. The move to 38.63 therefore arrives as a new position and
            // adds "Pin 2".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            Maps.locate(38.63, -90.21);
            run.settle();
            GoogleMap map = Maps.map(run.root());
            assertEquals(List.of("Pin 1", "Pin 2"), Maps.titles(map));
            assertEquals(38.63, Maps.marker(map, "Pin 2").getPosition().latitude, 1e-9);
            // The trip must already be on disk with both pins while the map is still open.
            Trip trip = saved(run).get(0);
            assertEquals(2, trip.getPins().size());
            assertEquals(77, trip.getPins().get(1).getBatteryPercent());

            run.controller.get().onBackPressed();
            run.settle();
            run.click("Tag Along");
            Maps.choose(run, "View Your Previous Sessions");
            // The session row is found by its "Session ID: " text. Deleting it also needs the
            // confirm dialog's positive button.
            run.click("Session ID: " + trip.getSessionID());
            Maps.choose(run, "Delete Trip");
            ((AlertDialog) Maps.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            run.settle();
            assertFalse(run.texts().contains("Session ID: " + trip.getSessionID()));
            // After deletion, both the shown list and the saved file must hold no trips.
            assertTrue(saved(run).isEmpty());
        }
    }

    @Test
    public void anUnreadableTripsFileShowsNoTrips() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        // Text that is not a serialization stream is written before launch. The trips screen must
        // still open, only with no session rows.
        Files.write(new File(app.getFilesDir(), "tagAlong.txt").toPath(), "not a list of trips".getBytes());
        try (AppRun run = new AppRun(data())) {
            run.launch(null);
            run.click("Tag Along");
            Maps.choose(run, "View Your Previous Sessions");
            assertTrue(run.top() instanceof TagAlongTripsFragment);
            assertFalse(run.texts().stream().anyMatch(t -> t.startsWith("Session ID")));
        }
    }

    @Test
    public void someoneElsesSessionShowsItsPinsFromTheServer() throws Exception {
        JSONObject feed = new JSONObject(new String(Files.readAllBytes(new File(TestData.SAMPLE, "tagalong/DEMO42.json").toPath())));
        JSONArray points = feed.getJSONObject("session").getJSONArray("points");
        // The sample JSON holds the session id at session.session.id and the points at
        // session.points.
        String id = feed.getJSONObject("session").getJSONObject("session").getString("id");
        try (AppRun run = new AppRun(data())) {
            run.launch(null);
            run.click("Tag Along");
            Maps.choose(run, "Tag Along with Someone Else");
            ((EditText) Maps.dialog().findViewById(R.id.etInputID)).setText(id);
            Maps.dialog().findViewById(R.id.btnSubmit).performClick();
            run.settle();
            // The row text joins the id and the count with a newline, so three points give
            // "Session ID: <id>\n3 pins dropped".
            assertTrue(run.texts().contains("Session ID: " + id + "\n" + points.length() + " pins dropped"));
            List<Marker> markers = Maps.map(run.root()).getMarkers();
            assertEquals(points.length(), markers.size());
            // Markers are expected in the same order as the points, compared by longitude.
            for (int i = 0; i < points.length(); i++)
                assertEquals(points.getJSONObject(i).getDouble("longitude"), markers.get(i).getPosition().longitude, 1e-9);
        }
    }

    @Test
    public void startingASessionWithLocationOffShowsTheNotice() throws Exception {
        Maps.locate(38.62, -90.2);
        Context app = ApplicationProvider.getApplicationContext();
        // With a position known but location turned off, starting a session must stay off the map
        // screen. It must show the notice dialog with its dismiss button.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        try (AppRun run = new AppRun(data())) {
            run.launch(null);
            run.click("Tag Along");
            Maps.choose(run, "Start a Session");
            assertFalse(run.top() instanceof TagAlongMapFragment);
            assertNotNull(Maps.dialog().findViewById(R.id.btnDismiss));
            assertTrue(Maps.dialogTexts().contains("Location Not Enabled"));
        }
    }
}
