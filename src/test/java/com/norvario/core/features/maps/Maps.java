/*
 * Static helpers for the map tests: feed files are read from the sample data, a data directory is
 * built with openToFeature set, and a GPS fix is faked. They also reach the screen's first visible
 * MapView and its markers, the latest dialog, a list dialog's choices and the options menu. Every
 * view lookup goes through find, which skips any view that is not visible together with everything
 * under it.
 */
package com.norvario.core.features.maps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the map tests share: the device position, the maps on screen, dialogs and menus. */
final class Maps {
    /**
     * The private constructor leaves only the static members in use.
     */
    private Maps() {}

    static JSONObject feed(String name) throws Exception {
        // The file's content becomes the value of key a, so it parses through JSONObject whatever
        // its top-level kind; callers read it back under a.
        return new JSONObject("{\"a\":" + new String(Files.readAllBytes(
                new File(TestData.SAMPLE, "cdn.appvendor.example/apps/norvario-demo/public/" + name).toPath())) + "}");
    }

    static File openTo(String feature) throws Exception {
        // The returned directory is handed to AppRun, whose app then starts on the named feature.
        return TestData.withMainManifest(m -> m.put("openToFeature", feature));
    }

    /** Grants location and has the GPS report this position. */
    static void locate(double lat, double lon) {
        Application app = ApplicationProvider.getApplicationContext();
        // Permissions are granted and the GPS provider enabled before the fix is simulated, so the
        // provider can report it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** The GoogleMap of the first shown MapView under v. */
    static GoogleMap map(View v) {
        List<View> found = new ArrayList<>();
        // found.get(0) throws if no visible MapView is under v.
        find(v, MapView.class, found);
        // getMapAsync delivers the map through a callback on the main looper, so the looper is
        // idled before the array is read; a callback that has not run leaves null.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) found.get(0)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static List<String> titles(GoogleMap map) {
        List<String> out = new ArrayList<>();
        // Titles come in the order getMarkers returns the markers.
        for (Marker m : map.getMarkers()) out.add(m.getTitle());
        return out;
    }

    static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with an equal title; if none matches, the AssertionError lists
        // the titles present.
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    static void find(View v, Class<?> type, List<View> out) {
        // A GONE or INVISIBLE view is skipped with its whole subtree; matches are collected parent
        // first, then children in order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    static Dialog dialog() {
        // The latest dialog may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** The shown texts of the latest dialog. */
    static List<String> dialogTexts() {
        List<View> views = new ArrayList<>();
        // Buttons are TextViews, so their labels appear in the list too.
        find(dialog().getWindow().getDecorView(), TextView.class, views);
        List<String> out = new ArrayList<>();
        for (View v : views) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** Taps a choice of the latest list dialog. */
    static void choose(AppRun run, String choice) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by toString; the first equal one is clicked, with its position
            // passed as both position and id.
            if (choice.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                run.settle();
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /** Opens the options menu (as the menu key does) and taps one of its items. */
    static MenuItem menu(AppRun run, int id) {
        // The options menu is built as the window would: the activity creates and prepares the
        // panel menu, then the item with the given id is performed.
        MenuBuilder menu = new MenuBuilder(run.controller.get());
        run.controller.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        run.controller.get().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        menu.performIdentifierAction(id, 0);
        run.settle();
        // findItem returns null if the menu has no item with that id.
        return menu.findItem(id);
    }
}
