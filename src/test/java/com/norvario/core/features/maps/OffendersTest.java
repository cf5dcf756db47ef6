/*
 * Robolectric tests drive the offender screens through AppRun on sample data. They cover the map
 * and list pager, the search field on each page, a feed that fails to load, and the detail view's
 * next and previous steps. Each test builds a data directory and launches the activity inside a
 * try-with-resources AppRun. It then acts on views, calls run.settle() where queued work must
 * finish, and reads the shown texts or map markers back through the Maps helpers. names() supplies
 * the expected offender names in feed order.
 */
package com.norvario.core.features.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.features.sex_offenders.SexOffendersDetailFragment;
import com.norvario.core.features.sex_offenders.SexOffendersFragment;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class OffendersTest {
    /** The offenders of the feed: its first entry is the county. */
    private static List<String> names() throws Exception {
        JSONArray feed = Maps.feed("offenders.json").getJSONArray("a");
        List<String> names = new ArrayList<>();
        // The loop starts i at 1, so a feed of four entries yields three names in feed order.
        // Every entry after the first must carry a "name" string, or getJSONObject or getString
        // throws.
        for (int i = 1; i < feed.length(); i++) names.add(feed.getJSONObject(i).getString("name"));
        return names;
    }

    @Test
    public void mapAndListPagesShowTheOffendersAndTheMenuToggles() throws Exception {
        List<String> names = names();
        try (AppRun run = new AppRun(Maps.openTo("offenders"))) {
            run.launch(null);
            ViewPager pager = run.root().findViewById(R.id.map_pager);
            // The pager opens on page 1. After Maps.menu acts on the toggle, the item's title
            // reads "List" and the pager has moved to page 0, so the toggle switches pages.
            assertEquals(1, pager.getCurrentItem());
            assertTrue(run.texts().containsAll(names));
            // The map's marker titles must equal the names in feed order, one marker per offender.
            assertEquals(names, Maps.titles(Maps.map(run.root())));
            assertEquals("List", Maps.menu(run, R.id.offender_watch_view_toggle).getTitle().toString());
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void aFeedThatFailsToLoadClosesTheScreenAndStopsTheLoader() throws Exception {
        File data = TestData.copy();
        // Deleting the offender feed from the directory TestData.copy returned makes the feed's
        // download fail when the menu item is clicked.
        new File(data, "cdn.appvendor.example/apps/norvario-demo/public/offenders.json").delete();
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            run.click("Sex Offenders");
            // The failed load must leave no SexOffendersFragment on top, show a toast that starts
            // with the error text, and turn the activity's loading state off.
            assertFalse(run.top() instanceof SexOffendersFragment);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't load the offender list"));
            assertFalse(run.controller.get().isLoading());
        }
    }

    @Test
    public void mapSearchRightAfterReturningToTheAppLeavesTheOffendersOnTheMap() throws Exception {
        List<String> names = names();
        try (AppRun run = new AppRun(Maps.openTo("offenders"))) {
            run.launch(null);
            // Starting from the map's center button, the loop climbs parents until it reaches a
            // view that contains the search field. This makes the search and the map checked at
            // the end come from the same page.
            View page = run.root().findViewById(R.id.center_me_button);
            while (page.findViewById(R.id.offender_search) == null) page = (View) page.getParent();
            EditText search = page.findViewById(R.id.offender_search);
            search.setText("Roe");
            // Back in the app, the map has been asked for again and has not answered yet.
            run.controller.pause().resume();
            // The search is fired before any queued task runs, so it meets the map request that
            // was made on resume.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            run.settle();
            // After settling, the map must still hold a marker for every offender, in feed order.
            assertEquals(names, Maps.titles(Maps.map(page)));
        }
    }

    @Test
    public void listSearchNarrowsTheRowsAndShowsTheEmptyState() throws Exception {
        List<String> names = names();
        try (AppRun run = new AppRun(Maps.openTo("offenders"))) {
            run.launch(null);
            // The list's parent is only a starting point; the loop below climbs to the ancestor
            // that holds the list page's search field.
            View page = (View) run.root().findViewById(R.id.offenders_list).getParent();
            while (page.findViewById(R.id.offender_search) == null) page = (View) page.getParent();
            EditText search = page.findViewById(R.id.offender_search);
            String last = names.get(names.size() - 1);
            // The query is the text after the first space of the last name, so "First Last"
            // searches "Last". A name with no space gives indexOf -1, so the query is the whole
            // name.
            search.setText(last.substring(last.indexOf(' ') + 1));
            run.settle();
            List<String> texts = run.texts();
            assertTrue(texts.contains(last));
            // The first offender must be filtered out while the last one stays.
            assertFalse(texts.contains(names.get(0)));
            // The row that showed the first offender's photo now shows one who has none.
            RecyclerView list = page.findViewById(R.id.offenders_list);
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.offender_photo).getVisibility());
            // A query that matches nobody must reveal the no_entries view.
            search.setText("no such offender");
            run.settle();
            assertEquals(View.VISIBLE, page.findViewById(R.id.no_entries).getVisibility());
        }
    }

    @Test
    public void detailStepsBeforeTheMapIsReadyAndOntoAnOffenderWithoutAnId() throws Exception {
        File data = Maps.openTo("offenders");
        File feed = new File(data, "cdn.appvendor.example/apps/norvario-demo/public/offenders.json");
        JSONArray offenders = new JSONArray(new String(Files.readAllBytes(feed.toPath())));
        // The copy is taken of raw entry 2, which is the second offender because entry 0 is the
        // county. It is renamed, moved to latitude 38.61, stripped of offenderID and appended as
        // the last entry. Copying through toString leaves the original entry unchanged.
        JSONObject noId = new JSONObject(offenders.getJSONObject(2).toString()).put("name", "Mary Major").put("title", "Mary Major").put("latitude", 38.61);
        noId.remove("offenderID");
        // Writing the array back replaces the feed the app will load.
        Files.write(feed.toPath(), offenders.put(noId).toString().getBytes());
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            List<View> rows = new ArrayList<>();
            Maps.find(run.root(), TextView.class, rows);
            // get() throws if no text view shows that name. The loop then climbs to the nearest
            // clickable ancestor, which is the row.
            View row = rows.stream().filter(v -> ((TextView) v).getText().toString().equals("John Doe")).findFirst().get();
            while (!row.isClickable()) row = (View) row.getParent();
            row.performClick();
            // A task at a time until the detail shows, so its map has not called back yet.
            while (run.root().findViewById(R.id.next_container) == null) shadowOf(Looper.getMainLooper()).runOneTask();
            // This click lands while the detail's map callback is still pending. The two settles
            // that follow check each next step.
            run.root().findViewById(R.id.next_container).performClick();
            run.settle();
            assertTrue(run.texts().contains("Richard Roe"));
            run.top().requireView().findViewById(R.id.next_container).performClick();
            run.settle();
            assertTrue(run.texts().contains("Mary Major"));
            // The entry without an id must still place its first marker at the latitude written
            // above, 38.61, within 1e-9.
            assertEquals(38.61, Maps.map(run.top().requireView()).getMarkers().get(0).getPosition().latitude, 1e-9);
        }
    }

    @Test
    public void detailShowsTheOffenderAndStepsToTheNextAndPrevious() throws Exception {
        List<String> names = names();
        try (AppRun run = new AppRun(Maps.openTo("offenders"))) {
            run.launch(null);
            run.click(names.get(0));
            assertTrue(run.top() instanceof SexOffendersDetailFragment);
            View detail = run.top().requireView();
            assertTrue(run.texts().contains(names.get(0)));
            detail.findViewById(R.id.next_container).performClick();
            run.settle();
            assertTrue(run.texts().contains(names.get(1)));
            // From the second offender, two previous steps go to the first and then wrap to the
            // last, index names.size() - 1.
            detail.findViewById(R.id.last_container).performClick();
            detail.findViewById(R.id.last_container).performClick();
            run.settle();
            assertTrue(run.texts().contains(names.get(names.size() - 1)));
        }
    }
}
