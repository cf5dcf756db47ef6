/*
 * Drives the main menu's widget pager over edited copies of the sample data and checks that each
 * widget type, once its page is current, shows values read from the same sample files. start()
 * launches the app, page() makes a type's page current and settles, and each test compares texts()
 * with the payload from payload() or with the feed file its URL points to. Some tests edit the
 * manifest before launch or fake the device's GPS position.
 */
package com.norvario.core.manifest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The main menu's widget pager: each widget type shows its data when its page is current. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class WidgetTest {
    private final JSONObject manifest;
    /**
     * Widget entries in manifest order; page() uses an entry's index here as its page index in the
     * pager.
     */
    private final JSONArray views;

    public WidgetTest() throws Exception {
        manifest = TestData.mainManifest();
        views = manifest.getJSONObject("widget").getJSONArray("views");
    }

    private static JSONObject json(String url) throws Exception {
        return new JSONObject(text(url));
    }

    private static String text(String url) throws Exception {
        return new String(Files.readAllBytes(new File(TestData.SAMPLE, url.replace("https://", "")).toPath()));
    }

    /** The main menu with just the widget, not sliding on its own. */
    private AppRun start() throws Exception {
        return start(m -> {});
    }

    /** The same, with the manifest changed by more. */
    private AppRun start(TestData.Edit more) throws Exception {
        File data = TestData.withMainManifest(m -> {
            m.put("layout", new JSONArray("[\"widget\"]"));
            m.getJSONObject("widget").put("delay", 0);
            // more runs last, so an edit can override the layout and delay set above.
            more.apply(m);
        });
        AppRun run = new AppRun(data);
        run.launch(null);
        return run;
    }

    private JSONObject payload(String type) throws Exception {
        for (int i = 0; i < views.length(); i++)
            if (views.getJSONObject(i).getString("type").equals(type)) return views.getJSONObject(i).getJSONObject("payload");
        // The first entry of the type wins; with no entry the test fails with this message.
        throw new AssertionError("no " + type + " widget in the sample");
    }

    private List<String> page(AppRun run, String type) throws Exception {
        ViewPager2 pager = run.controller.get().findViewById(R.id.widget_container);
        for (int i = 0; i < views.length(); i++)
            if (views.getJSONObject(i).getString("type").equals(type)) pager.setCurrentItem(i, false);
        // settle() runs the looper until loading ends and the texts stop changing, so texts()
        // reads the finished page.
        run.settle();
        return run.texts();
    }

    private void assertShows(List<String> texts, String s) {
        assertTrue("\"" + s + "\" not in " + texts, texts.contains(s));
    }

    @Test
    public void staticWidgetsShowTheirPayload() throws Exception {
        try (AppRun run = start()) {
            JSONObject header = payload("header");
            List<String> texts = page(run, "header");
            assertShows(texts, header.getString("title"));
            assertShows(texts, header.getString("subtitle"));
            assertShows(page(run, "image"), payload("image").getJSONObject("overlay").getString("title"));
            texts = page(run, "buttons");
            JSONArray keys = payload("buttons").getJSONArray("features");
            // Each key in the buttons payload names a feature; its title from the manifest's
            // features must show on screen.
            for (int i = 0; i < keys.length(); i++)
                assertShows(texts, manifest.getJSONObject("features").getJSONObject(keys.getString(i)).getString("title"));
        }
    }

    @Test
    public void feedWidgetsShowTheirFeeds() throws Exception {
        try (AppRun run = start()) {
            JSONObject event = json(payload("calendar").getString("url")).getJSONArray("items").getJSONObject(0);
            assertShows(page(run, "calendar"), event.getString("summary"));

            // The digest page's title and feed URL come from the manifest's top-level digest
            // object, not from the widget payload.
            JSONObject digest = manifest.getJSONObject("digest");
            List<String> texts = page(run, "digest");
            assertShows(texts, digest.getString("title"));
            JSONArray entries = new JSONArray(text(digest.getString("url")));
            for (int i = 0; i < entries.length(); i++) assertShows(texts, entries.getJSONObject(i).getString("title"));

            JSONObject contact = payload("contact");
            texts = page(run, "contact");
            assertShows(texts, contact.getString("title"));
            assertShows(texts, new JSONArray(text(contact.getString("url"))).getJSONObject(0).getString("title"));
        }
    }

    @Test
    public void gifAndYoutubeShowTheirMedia() throws Exception {
        try (AppRun run = start()) {
            page(run, "gif");
            byte[] gif = Files.readAllBytes(new File(TestData.SAMPLE, payload("gif").getString("url").replace("https://", "")).toPath());
            ImageView player = run.controller.get().findViewById(R.id.gifPlayer);
            assertTrue(String.valueOf(player.getDrawable()), player.getDrawable() instanceof GifDrawable);
            // duplicate() has its own position, so reading it leaves the drawable's buffer as it
            // was; rewind sets position 0, so remaining() covers the whole buffer and the bytes
            // compare with the file from its start.
            java.nio.ByteBuffer shown = ((GifDrawable) player.getDrawable()).getBuffer().duplicate();
            byte[] bytes = new byte[shown.rewind().remaining()];
            shown.get(bytes);
            assertArrayEquals(gif, bytes);
            page(run, "youtube");
            WebView web = run.controller.get().findViewById(R.id.webView);
            String id = payload("youtube").getString("url").substring("https://youtu.be/".length());
            // The expected embed URL is passed through APICoordinator.route before it is compared
            // with the last URL loaded into the WebView.
            assertEquals(APICoordinator.route("https://www.youtube.com/embed/" + id), shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void widgetWithoutRatioButtonsWithoutColourPastTwelveAndAFullYoutubeLinkStillShow() throws Exception {
        List<String> keys = new java.util.ArrayList<>();
        // All feature keys, in the order the parsed features object yields them; the edit below
        // needs at least 13 of them or subList throws.
        manifest.getJSONObject("features").keys().forEachRemaining(keys::add);
        String id = payload("youtube").getString("url").substring("https://youtu.be/".length());
        try (AppRun run = start(m -> {
            m.getJSONObject("widget").remove("ratio");
            JSONArray v = m.getJSONObject("widget").getJSONArray("views");
            for (int i = 0; i < v.length(); i++) {
                JSONObject p = v.getJSONObject(i).getJSONObject("payload");
                if (v.getJSONObject(i).getString("type").equals("buttons"))
                    p.put("features", new JSONArray(keys.subList(0, 13))).put("buttonHex", "");
                if (v.getJSONObject(i).getString("type").equals("youtube"))
                    p.put("url", "https://www.youtube.com/watch?v=" + id);
            }
        })) {
            List<String> texts = page(run, "buttons");
            for (String key : keys.subList(0, 12))
                assertShows(texts, manifest.getJSONObject("features").getJSONObject(key).getString("title"));
            page(run, "youtube");
            WebView web = run.controller.get().findViewById(R.id.webView);
            assertEquals(APICoordinator.route("https://www.youtube.com/embed/" + id), shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void arcgisShowsZoneConeAndEvacuationForTheDeviceLocation() throws Exception {
        // Expected values come from the sample's zone file, and the fake GPS fix is placed at the
        // first evacuation zone's centre.
        JSONObject zones = new JSONObject(new String(Files.readAllBytes(new File(TestData.SAMPLE, "arcgis/zones.json").toPath())));
        JSONObject zone = zones.getJSONArray("evacZones").getJSONObject(0);
        double[] c = centre(zone.getJSONArray("polygon"));
        int cone = 0;  // the sample's cones are rectangles: the shortest one holding the point
        for (int i = 0; i < zones.getJSONArray("cones").length(); i++) {
            JSONObject k = zones.getJSONArray("cones").getJSONObject(i);
            // Keeps the fewest days among cones whose box holds the point; 0 means none so far,
            // e.g. boxes for 3 and 5 days both holding it give 3.
            if (inBox(k.getJSONArray("polygon"), c) && (cone == 0 || k.getInt("days") < cone)) cone = k.getInt("days");
        }
        // The status table is keyed by the zone name in lower case.
        String status = zones.getJSONObject("evacStatus").getString(zone.getString("zone").toLowerCase());

        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the last known GPS fix are set before start(), so they are in place when
        // the activity launches.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(c[0]);
        here.setLongitude(c[1]);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        try (AppRun run = start()) {
            List<String> texts = page(run, "arcgis");
            assertShows(texts, "Zone " + zone.getString("zone"));
            assertShows(texts, zone.getString("area"));
            // With no containing cone N/A is expected; otherwise the days with a suffix, e.g. 3
            // gives 3-DAY.
            assertShows(texts, cone == 0 ? "N/A" : cone + "-DAY");
            assertShows(texts, status.equals("Yes") || status.equals("Partial") ? "EVACUATE" : "N/A");
        }
    }

    private static double[] centre(JSONArray poly) throws Exception {
        double lat = 0, lon = 0;
        for (int i = 0; i < poly.length(); i++) { lat += poly.getJSONArray(i).getDouble(0); lon += poly.getJSONArray(i).getDouble(1); }
        // The plain mean of the vertices, e.g. (0,0),(0,2),(2,2),(2,0) gives (1,1); an empty
        // polygon gives NaN from 0/0.
        return new double[] {lat / poly.length(), lon / poly.length()};
    }

    private static boolean inBox(JSONArray poly, double[] p) throws Exception {
        // Bounds start at the opposite extremes so the first vertex sets each one; with no
        // vertices the minimum stays above the maximum and the result is false, and the strict
        // comparisons below count a point on an edge as outside.
        double a = 90, b = -90, l = 180, r = -180;
        for (int i = 0; i < poly.length(); i++) {
            double y = poly.getJSONArray(i).getDouble(0), x = poly.getJSONArray(i).getDouble(1);
            a = Math.min(a, y); b = Math.max(b, y); l = Math.min(l, x); r = Math.max(r, x);
        }
        return p[0] > a && p[0] < b && p[1] > l && p[1] < r;
    }
}
