/*
 * Robolectric tests for the main menu screen: each kind of layout entry, the ticker and weather
 * strip, the search popup, the grid menu and the ad banner, plus a tap on a menu entry. withLayout
 * writes a copy of the sample whose layout is the given entry names, and json reads a sample file
 * by its relative path. Expected values are taken from the sample's own data files (slider feed,
 * weather stations, push history, search download, ads feed), so the tests follow the sample
 * wherever it changes. find returns the first view of a class in a subtree.
 */
package com.norvario.core.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norvario.core.R;
import com.norvario.core.components.Slider;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.weather.WeatherRadar;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The main menu: each layout entry kind, the ads, and a tap on an entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class MainMenuTest {
    /**
     * The tests index manifest_top's children by this order: the slider is child 1, the labels
     * children 2 and 3, and line to line4 children 4 to 8.
     */
    private static final String[] ENTRIES = {"slider", "label", "label1", "line", "line1", "line2", "line3", "line4",
            "image", "image1", "foobar", "ticker", "consolidatedSearch", "weather", "section0"};

    /**
     * The layout is set before the caller's edit runs, so the edit can still change it.
     */
    private static File withLayout(TestData.Edit more, String... layout) throws Exception {
        return TestData.withMainManifest(m -> { m.put("layout", new JSONArray(layout)); more.apply(m); });
    }

    private static JSONObject json(String rel) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(TestData.SAMPLE, rel).toPath())));
    }

    @Test
    public void everyEntryKindShowsItsManifestData() throws Exception {
        JSONObject m = TestData.mainManifest();
        try (AppRun run = new AppRun(withLayout(x -> {}, ENTRIES))) {
            ManifestActivity act = run.launch(null);
            LinearLayout top = act.findViewById(R.id.manifest_top);
            assertEquals(ENTRIES.length + 1, top.getChildCount());  // the nav bar comes first
            List<String> texts = run.texts();
            assertEquals(m.getString("title"), texts.get(0));
            String sliderUrl = m.getJSONObject("slider").getString("sliderLink").replace("https://", "");
            int images = json(sliderUrl).getJSONArray("data").length();
            Slider slider = (Slider) top.getChildAt(1);
            assertEquals(images, ((ViewPager2) find(slider, ViewPager2.class)).getAdapter().getItemCount());
            assertEquals(m.getJSONObject("label").getString("text"), ((TextView) top.getChildAt(2)).getText().toString());
            assertEquals(m.getJSONObject("label1").getString("text"), ((TextView) top.getChildAt(3)).getText().toString());
            // For i from 0 to 4, the keys are "line", "line1" to "line4" at children 4 to 8; each
            // line's height string is converted with getDP, and its hex string is parsed as the
            // background colour.
            for (int i = 0; i <= 4; i++) {
                JSONObject line = m.getJSONObject(i == 0 ? "line" : "line" + i);
                View v = top.getChildAt(4 + i);
                assertEquals(act.getDP(Integer.parseInt(line.getString("height"))), v.getHeight());
                assertEquals(android.graphics.Color.parseColor(line.getString("hex")), ((ColorDrawable) v.getBackground()).getColor());
            }
            JSONObject foobar = m.getJSONObject("foobar");
            assertTrue(texts.contains(foobar.getString("topLineText")));
            assertTrue(texts.contains(foobar.getString("bottomLineText")));
            // the sample's pushes are older than the ticker's 24 hours
            assertTrue(texts.contains(m.getString("tickerDefaultText")));
            assertTrue(texts.contains(weatherText(act, "us")));
            // build.zero lists the features that section0 shows, and each one's title must be on
            // screen.
            JSONArray zero = m.getJSONObject("build").getJSONArray("zero");
            for (int i = 0; i < zero.length(); i++)
                assertTrue(texts.contains(m.getJSONObject("features").getJSONObject(zero.getString(i)).getString("title")));
        }
    }

    /** "72° Clear" for the first station (the sample's default location) in these units. */
    private static String weatherText(ManifestActivity act, String units) throws Exception {
        // Uses the first station; for "us" the Celsius value is converted, so 22.2 becomes
        // 22.2*9/5+32 = 71.96 and rounds to 72, and for any other units it is rounded as Celsius.
        String s = new String(Files.readAllBytes(new File(TestData.SAMPLE, "weather/stations.json").toPath()));
        JSONObject st = new JSONArray(s).getJSONObject(0);
        double c = st.getDouble("temperatureC");
        return act.getString(R.string.manifest_weather_format,
                (int) Math.round(units.equals("us") ? c * 9 / 5 + 32 : c), st.getString("summary"));
    }

    @Test
    public void tickerShowsRecentPushesAndWeatherTheManifestUnits() throws Exception {
        JSONArray history = json("push/norvario-demo.json").getJSONArray("history");
        // A huge tickerTapeHours makes every sample push count as recent, and "si" units make the
        // weather show Celsius.
        File data = withLayout(m -> { m.put("tickerTapeHours", 1000000); m.put("defaultWeatherUnits", "si"); }, "ticker", "weather");
        try (AppRun run = new AppRun(data)) {
            ManifestActivity act = run.launch(null);
            JSONObject newest = history.getJSONObject(0);
            // The newest push is the one with the largest date; on a tie, the earlier entry in the
            // file is kept.
            for (int i = 1; i < history.length(); i++)
                if (history.getJSONObject(i).getLong("date") > newest.getLong("date")) newest = history.getJSONObject(i);
            List<String> texts = run.texts();
            assertTrue(texts.toString(), texts.contains(newest.getString("title")));
            // With every push inside the window, the ticker's count text equals the number of
            // history entries.
            assertTrue(texts.contains(String.valueOf(history.length())));
            assertTrue(texts.contains(weatherText(act, "si")));
            // Tapping the weather text should open the radar screen.
            run.click(weatherText(act, "si"));
            assertTrue(run.top() instanceof WeatherRadar);
        }
    }

    @Test
    public void consolidatedSearchFiltersAndOpensThePage() throws Exception {
        JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(TestData.SAMPLE,
                "cdn.appvendor.example/apps/norvario-demo/public/consolidated_download.json").toPath())));
        String word = "pet";
        List<String> expected = new ArrayList<>();
        // Expected results are the entries whose title plus description contains the word in any
        // case, shown as upper-case titles in file order.
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if ((o.getString("title") + " " + o.getString("description")).toLowerCase(Locale.ROOT).contains(word))
                expected.add(o.getString("title").toUpperCase(Locale.ROOT));
        }
        try (AppRun run = new AppRun(withLayout(x -> {}, "consolidatedSearch", "section1"))) {
            ManifestActivity act = run.launch(null);
            EditText field = act.findViewById(R.id.foobar_search);
            field.clearFocus();  // the user taps the field
            field.requestFocus();
            run.settle();
            assertTrue(act.silenceBack);  // back goes to the screens' own handlers while searching
            field.setText(word);
            run.settle();
            // The search results appear in the most recent popup window Robolectric recorded.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView list = popup.getContentView().findViewById(R.id.search_list);
            List<String> shown = new ArrayList<>();
            // Only rows that are currently laid out are read, so all matches must fit in the tall
            // test screen for the lists to be equal.
            for (int i = 0; i < list.getChildCount(); i++)
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.search_result_title)).getText().toString());
            assertEquals(expected, shown);
            list.getChildAt(0).performClick();
            run.settle();
            assertTrue(run.top() instanceof PageFragment);
            assertFalse(act.silenceBack);
        }
    }

    @Test
    public void section1GridFollowsTheMenuKeys() throws Exception {
        // A 2-column grid showing 4 rows, with adsFeed removed from the manifest.
        File data = withLayout(m -> { m.put("menuType", "grid"); m.put("menuColumnAmount", "2"); m.put("numberRowsToShow", "4"); m.remove("adsFeed"); },
                "section1");
        try (AppRun run = new AppRun(data)) {
            ManifestActivity act = run.launch(null);
            // The menu's RecyclerView is taken as the first child of manifest_fill.
            RecyclerView list = (RecyclerView) ((android.view.ViewGroup) act.findViewById(R.id.manifest_fill)).getChildAt(0);
            View first = list.getChildAt(0), second = list.getChildAt(1), third = list.getChildAt(2);
            // The first two cells share a row and the third starts a new one, showing 2 columns;
            // each row is the list height divided by 4 with integer division.
            assertEquals(first.getTop(), second.getTop());
            assertTrue(third.getTop() > first.getTop());
            assertEquals(list.getHeight() / 4, first.getHeight());
        }
    }

    @Test
    public void aTapOnAMenuEntryRunsItsFeature() throws Exception {
        JSONObject m = TestData.mainManifest();
        try (AppRun run = new AppRun(TestData.SAMPLE)) {
            run.launch(null);
            String first = m.getJSONObject("build").getJSONArray("one").getString(0);
            run.click(m.getJSONObject("features").getJSONObject(first).getString("title"));
            assertTrue(run.top() instanceof ContactsFragment);
        }
    }

    @Test
    public void theAdOfTheAdFeedShowsAndATapRunsItsFeature() throws Exception {
        JSONObject ad = json("cdn.appvendor.example/ads/feeds/public/ads.json").getJSONObject("data").getJSONArray("ads").getJSONObject(0);
        // Precondition: the first ad in the feed opens a calendar feature, which is what the tap
        // below expects.
        assertEquals("calendar", ad.getJSONObject("featureItem").getString("type"));
        try (AppRun run = new AppRun(TestData.SAMPLE)) {
            ManifestActivity act = run.launch(null);
            View banner = act.findViewById(R.id.manifest_ad);
            assertEquals(View.VISIBLE, banner.getVisibility());
            banner.performClick();
            run.settle();
            assertTrue(run.top() instanceof CalendarFragment);
        }
    }

    /**
     * Returns the first match in depth-first pre-order, or null if there is none; unlike all, it
     * ignores visibility.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }
}
