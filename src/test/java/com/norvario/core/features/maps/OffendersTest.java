package com.norvario.core.features.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.features.sex_offenders.SexOffendersDetailFragment;
import com.norvario.start.AppRun;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class OffendersTest {
    /** The offenders of the feed: its first entry is the county. */
    private static List<String> names() throws Exception {
        JSONArray feed = Maps.feed("offenders.json").getJSONArray("a");
        List<String> names = new ArrayList<>();
        for (int i = 1; i < feed.length(); i++) names.add(feed.getJSONObject(i).getString("name"));
        return names;
    }

    @Test
    public void mapAndListPagesShowTheOffendersAndTheMenuToggles() throws Exception {
        List<String> names = names();
        try (AppRun run = new AppRun(Maps.openTo("offenders"))) {
            run.launch(null);
            ViewPager pager = run.root().findViewById(R.id.map_pager);
            assertEquals(1, pager.getCurrentItem());
            assertTrue(run.texts().containsAll(names));
            assertEquals(names, Maps.titles(Maps.map(run.root())));
            assertEquals("List", Maps.menu(run, R.id.offender_watch_view_toggle).getTitle().toString());
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void listSearchNarrowsTheRowsAndShowsTheEmptyState() throws Exception {
        List<String> names = names();
        try (AppRun run = new AppRun(Maps.openTo("offenders"))) {
            run.launch(null);
            View page = (View) run.root().findViewById(R.id.offenders_list).getParent();
            while (page.findViewById(R.id.offender_search) == null) page = (View) page.getParent();
            EditText search = page.findViewById(R.id.offender_search);
            String last = names.get(names.size() - 1);
            search.setText(last.substring(last.indexOf(' ') + 1));
            run.settle();
            List<String> texts = run.texts();
            assertTrue(texts.contains(last));
            assertFalse(texts.contains(names.get(0)));
            search.setText("no such offender");
            run.settle();
            assertEquals(View.VISIBLE, page.findViewById(R.id.no_entries).getVisibility());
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
            detail.findViewById(R.id.last_container).performClick();
            detail.findViewById(R.id.last_container).performClick();
            run.settle();
            assertTrue(run.texts().contains(names.get(names.size() - 1)));
        }
    }
}
