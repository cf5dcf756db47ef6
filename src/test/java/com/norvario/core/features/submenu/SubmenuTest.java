/*
 * Robolectric tests that start the app directly in a submenu feature by setting the manifest's
 * openToFeature key, then check the screen against what the sample manifest says it should show.
 * expected turns a sections array into the ordered texts a user should read, looking up feature
 * ids in a features object. The tests compare that list with run.texts() starting from index 1, so
 * the first text on screen is never checked. all collects visible views of a type so the tests can
 * count pagers and find cards. Each AppRun is closed by try-with-resources.
 */
package com.norvario.core.features.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.norvario.core.R;
import com.norvario.core.features.contacts.ContactsFragment;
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

/** Submenus built from the manifest, from an old-style submenu and from a template url (issue 8). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class SubmenuTest {

    /**
     * Copies the sample with openToFeature set to key and launches it with no intent; the caller
     * owns the returned run and must close it.
     */
    private static AppRun open(String key) throws Exception {
        AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", key)));
        run.launch(null);
        return run;
    }

    private static <T extends View> List<T> all(View v, Class<T> type, List<T> into) {
        // Only visible views are collected, so hidden pagers or cards are not counted, and a view
        // is added before its children, giving depth-first pre-order.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) into.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, into);
        return into;
    }

    /** The texts a section shows, in order, with features named by id looked up in features. */
    private static List<String> expected(JSONArray sections, JSONObject features) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject s = sections.getJSONObject(i);
            // Section types with no case here, such as "widget", add no text, so the expected list
            // skips them.
            switch (s.getString("type")) {
                case "header": out.add(s.getString("title")); break;
                // A feature section names its feature id in "url", and the shown text is that
                // feature's title.
                case "feature": out.add(features.getJSONObject(s.getString("url")).getString("title")); break;
                case "hotButtons": case "icons":
                    for (int j = 0; j < s.getJSONArray("items").length(); j++)
                        out.add(features.getJSONObject(s.getJSONArray("items").getString(j)).getString("title"));
                    break;
                // Only the left column is compared: <br> becomes a newline before any other tag is
                // stripped, so "<b>Hours</b><br>9-5" becomes "Hours\n9-5"; in the other order the
                // <br> would be deleted with the rest.
                case "textColumns": out.add(s.getString("leftColumn").replaceAll("<br>", "\n").replaceAll("<[^>]+>", "")); break;
            }
        }
        return out;
    }

    @Test
    public void submenuShowsEverySectionTypeAndEachWidgetSlidesItsOwnPager() throws Exception {
        JSONObject manifest = TestData.mainManifest();
        JSONArray sections = manifest.getJSONObject("submenus").getJSONObject("hub").getJSONArray("sections");
        int widgets = 0;
        // Counts the widget sections, because each one should produce its own ViewPager2.
        for (int i = 0; i < sections.length(); i++) if (sections.getJSONObject(i).getString("type").equals("widget")) widgets++;
        try (AppRun run = open("submenuHub")) {
            List<String> texts = run.texts();
            List<String> want = expected(sections, manifest.getJSONObject("features"));
            // The sublist also serves as the failure message, so a mismatch prints what the screen
            // actually showed.
            assertEquals(texts.subList(1, 1 + want.size()).toString(), want, texts.subList(1, 1 + want.size()));
            List<ViewPager2> pagers = all(run.root(), ViewPager2.class, new ArrayList<>());
            assertEquals(widgets, pagers.size());
            // Advances the main looper by the delay that section 2's widget declares; after that,
            // every pager is expected to have moved from page 0 to page 1.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(
                    sections.getJSONObject(2).getJSONObject("widget").getLong("delay")));
            for (ViewPager2 pager : pagers) assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void oldStyleSubmenuIsConvertedWithItsSliderImage() throws Exception {
        JSONObject manifest = TestData.mainManifest();
        JSONObject more = manifest.getJSONObject("submenus").getJSONObject("more");
        try (AppRun run = open("submenu")) {
            List<String> texts = run.texts();
            JSONArray items = more.getJSONArray("items");
            // The old-style submenu lists feature ids in "items", and their titles must appear in
            // that order from text index 1.
            for (int i = 0; i < items.length(); i++)
                assertEquals(manifest.getJSONObject("features").getJSONObject(items.getString(i)).getString("title"), texts.get(i + 1));
            // the slider's image comes first, as an image section
            CardView first = all(run.root().findViewById(R.id.submenu_linear), CardView.class, new ArrayList<>()).get(0);
            // The first card inside submenu_linear must hold an ImageView as its first child,
            // which is how the slider's image shows up.
            assertTrue(first.getChildAt(0) instanceof ImageView);
        }
    }

    @Test
    public void oldStyleSubmenuWithoutItemsShowsTheToastOnceItsSliderHasLoaded() throws Exception {
        // With "items" removed, the old-style submenu has neither sections nor items, so launching
        // it should show the error toast.
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> {
            m.put("openToFeature", "submenu");
            m.getJSONObject("submenus").getJSONObject("more").remove("items");
        }))) {
            run.launch(null);
            assertEquals("Submenu does not contain a valid sections or items object.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void templateSubmenuIsBuiltFromItsUrlWithItsOwnFeatures() throws Exception {
        JSONObject manifest = TestData.mainManifest();
        String url = manifest.getJSONObject("features").getJSONObject("submenuTemplate").getString("url");
        JSONObject template = new JSONObject(new String(Files.readAllBytes(
                new File(TestData.SAMPLE, url.replace("https://", "")).toPath())));
        JSONObject features = manifest.getJSONObject("features");
        // Copies the template's own features into the manifest's features, overwriting any with
        // the same key, so expected can resolve ids that only the template defines.
        for (java.util.Iterator<String> k = template.getJSONObject("features").keys(); k.hasNext(); ) {
            String key = k.next();
            features.put(key, template.getJSONObject("features").getJSONObject(key));
        }
        try (AppRun run = open("submenuTemplate")) {
            List<String> want = expected(template.getJSONObject("submenu").getJSONArray("sections"), features);
            assertEquals(want, run.texts().subList(1, 1 + want.size()));
        }
    }

    @Test
    public void tappingAFeatureCardRunsItsFeature() throws Exception {
        JSONObject manifest = TestData.mainManifest();
        try (AppRun run = open("submenuHub")) {
            // The contacts feature is tapped by its title text on the hub submenu.
            run.click(manifest.getJSONObject("features").getJSONObject("contacts").getString("title"));
            assertTrue(run.top() instanceof ContactsFragment);
        }
    }
}
