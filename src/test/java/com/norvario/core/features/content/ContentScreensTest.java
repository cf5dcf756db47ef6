/*
 * Robolectric tests that launch the app through AppRun on a TestData folder whose manifest's
 * openToFeature names the screen to open, then check the fragments and texts shown. Expected
 * values are read from the same sample files the app loads, so the assertions follow the data
 * rather than fixed strings. Tests that need other data write or delete files in the folder before
 * launching. Offline cases go offline and restart to show that a cached copy appears, and failure
 * cases check that loading has stopped and no stale screen stays up.
 */
package com.norvario.core.features.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.features.calendar.CalendarDetailFragment;
import com.norvario.core.features.feature_toggle.FeatureToggleFragment;
import com.norvario.core.features.gallery.GalleryDetailFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.runners.ManifestActionRunner;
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
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/** The content screens, each opened by its feature type from the sample manifest (issue 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class ContentScreensTest {
    /**
     * Feed files for the sample app lie under this path inside a data folder; tests join it to a
     * folder to write or delete a feed.
     */
    private static final String PUBLIC = "cdn.appvendor.example/apps/norvario-demo/public/";

    /**
     * Feature entries are read from TestData's main manifest by their key, such as "blog" or
     * "calendar".
     */
    private static JSONObject feature(String key) throws Exception {
        return TestData.mainManifest().getJSONObject("features").getJSONObject(key);
    }

    /** The data file a feature url names (host/path under the data folder). */
    private static String file(File data, String url) throws Exception {
        return new String(Files.readAllBytes(new File(data, url.replace("https://", "")).toPath()));
    }

    private static AppRun open(String key) throws Exception {
        // The run is launched with a null argument; callers close it with try-with-resources.
        AppRun run = new AppRun(opening(key));
        run.launch(null);
        return run;
    }

    private static File opening(String key) throws Exception {
        // The manifest edit makes the app open straight on the named feature at launch.
        return TestData.withMainManifest(m -> m.put("openToFeature", key));
    }

    @Test
    public void blogListsItsPostsAndATapOpensThePost() throws Exception {
        // The expected titles come from the blog feature's own feed file.
        JSONArray posts = new JSONArray(file(TestData.SAMPLE, feature("blog").getString("url")));
        String first = posts.getJSONObject(0).getString("title");
        try (AppRun run = open("blog")) {
            List<String> texts = run.texts();
            // The first post must be present and listed before the second; a missing second title
            // gives -1, which fails the check.
            assertTrue(texts.toString(), texts.indexOf(first) >= 0
                    && texts.indexOf(first) < texts.indexOf(posts.getJSONObject(1).getString("title")));
            // Tapping a post opens it in a PageFragment that shows its title.
            run.click(first);
            assertTrue(run.top() instanceof PageFragment);
            assertTrue(run.texts().contains(first));
        }
    }

    @Test
    public void blogVariantsTitlesOnlyAndThePushHistoryFeed() throws Exception {
        JSONArray posts = new JSONArray(file(TestData.SAMPLE, feature("blogTitles").getString("url")));
        try (AppRun run = open("blogTitles")) {
            List<String> texts = run.texts();
            // Title-only posts appear in feed order, starting at the second text.
            assertEquals(posts.getJSONObject(0).getString("title"), texts.get(1));
            assertEquals(posts.getJSONObject(1).getString("title"), texts.get(2));
        }
        // The push-history feed is a separate file whose "history" titles must all be listed.
        JSONArray history = new JSONObject(file(TestData.SAMPLE, "push/norvario-demo.json")).getJSONArray("history");
        try (AppRun run = open("pushBlog")) {
            for (int i = 0; i < history.length(); i++)
                assertTrue(run.texts().contains(history.getJSONObject(i).getString("title")));
        }
    }

    @Test
    public void blogWithoutFeedOrCacheOffersARetryThatLoadsAndOfflineShowsTheCachedCopy() throws Exception {
        // Deleting the feed before the first launch leaves neither a feed nor a cached copy, so
        // the screen offers Retry.
        File data = opening("blog");
        File feed = new File(data, PUBLIC + "blog_news.json");
        byte[] posts = Files.readAllBytes(feed.toPath());
        String first = new JSONArray(new String(posts)).getJSONObject(0).getString("title");
        // The delete must succeed, or the test would pass with the feed still in place.
        assertTrue(feed.delete());
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            assertTrue(run.texts().toString(), run.texts().contains("Retry"));
            ((BlogFragment) run.top()).onRefresh();
            run.settle();
            // A refresh while the feed is still missing must end with the swipe indicator stopped.
            assertFalse(((SwipeRefreshLayout) run.controller.get().findViewById(R.id.blog_swipe_layout)).isRefreshing());
            // With the original bytes written back, Retry must load and list the first post.
            Files.write(feed.toPath(), posts);
            run.click("Retry");
            assertTrue(run.texts().toString(), run.texts().contains(first));
            // That successful load is what leaves a cached copy for the offline restart to show.
            run.goOffline();
            run.restart();
            assertTrue(run.texts().toString(), run.texts().contains(first));
        }
        // The push-history screen must also show its first title after an offline restart.
        String pushed = new JSONObject(file(TestData.SAMPLE, "push/norvario-demo.json")).getJSONArray("history")
                .getJSONObject(0).getString("title");
        try (AppRun run = open("pushBlog")) {
            run.goOffline();
            run.restart();
            assertTrue(run.texts().toString(), run.texts().contains(pushed));
        }
    }

    @Test
    public void blogPostButtonsAreEachKeptAndShownWhenSteppingToTheirPost() throws Exception {
        // Two buttons, each with a page action pointing at the page feature's url and titled "Page
        // One" or "Page Two".
        JSONArray buttons = new JSONArray();
        for (String name : new String[] {"One", "Two"})
            buttons.put(new JSONObject().put("buttonTitle", name).put("buttonTextColor", "#FFFFFF")
                    .put("buttonBackgroundColor", "#000000").put("action", new JSONObject().put("type", "page")
                            .put("url", feature("page").getString("url")).put("title", "Page " + name)));
        // Only the middle post has buttons, so reaching them needs a step forward from the first
        // post.
        JSONArray posts = new JSONArray().put(new JSONObject().put("title", "Plain post").put("content", "a"))
                .put(new JSONObject().put("title", "Post with buttons").put("content", "b")
                        .put("extra", new JSONObject().put("buttons", buttons)))
                .put(new JSONObject().put("title", "Last post").put("content", "c"));
        File data = opening("blog");
        Files.write(new File(data, PUBLIC + "blog_news.json").toPath(), posts.toString().getBytes());
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            assertTrue(run.texts().toString(), run.texts().contains("Last post"));
            run.click("Plain post");
            // The right arrow steps from "Plain post" to "Post with buttons", whose two buttons
            // must both show.
            run.controller.get().findViewById(R.id.page_right).performClick();
            run.settle();
            assertTrue(run.texts().toString(), run.texts().contains("One") && run.texts().contains("Two"));
            // Tapping a button runs its page action and opens the page with that title.
            run.click("One");
            assertTrue(run.texts().toString(), run.texts().contains("Page One"));
        }
    }

    @Test
    public void newsBlogShowsThePagedEntriesAndSearches() throws Exception {
        JSONArray posts = new JSONArray(file(TestData.SAMPLE, feature("newsBlog").getString("url")));
        try (AppRun run = open("newsBlog")) {
            assertTrue(run.texts().contains(posts.getJSONObject(0).getString("title")));
            // Elapsed whole years use 365-day years with truncating division, so 3.9 years' worth
            // of seconds expects "3 years ago".
            long years = (System.currentTimeMillis() / 1000L
                    - posts.getJSONObject(0).getJSONObject("date").getLong("sec")) / 31536000L;
            assertTrue(run.texts().toString(), run.texts().contains(years + " years ago"));
            String last = posts.getJSONObject(posts.length() - 1).getString("title");
            TextView search = run.controller.get().findViewById(R.id.search);
            search.setText(last);
            // The Done action starts the search; afterwards only matches of the last title should
            // be listed, and the first entry must be gone.
            search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            run.settle();
            List<String> texts = run.texts();
            assertTrue(texts.toString(), texts.contains(last));
            assertFalse(texts.contains(posts.getJSONObject(0).getString("title")));
        }
    }

    @Test
    public void newsBlogEmptySearchStartsFromTheFirstPageAndFailedRequestsStopLoading() throws Exception {
        JSONArray posts = new JSONArray();
        // Forty posts, "Post 0" to "Post 39", each dated one second after the one before.
        for (int i = 0; i < 40; i++)
            posts.put(new JSONObject().put("title", "Post " + i).put("content", "c")
                    .put("date", new JSONObject().put("sec", 1700000000L + i)));
        File data = opening("newsBlog");
        File feed = new File(data, PUBLIC + "blog_news.json");
        Files.write(feed.toPath(), posts.toString().getBytes());
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            RecyclerView list = run.controller.get().findViewById(R.id.different_blog_recycler_small);
            // Scrolling to the end of the list makes the screen page in more entries before the
            // search.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            run.settle();
            TextView search = run.controller.get().findViewById(R.id.search);
            // An empty search after paging must list "Post 39" again.
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            run.settle();
            assertTrue(run.texts().toString(), run.texts().contains("Post 39"));
            // With the feed removed, both a non-empty and an empty search fail, and each must
            // leave loading switched off.
            assertTrue(feed.delete());
            search.setText("Post");
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            run.settle();
            assertFalse(run.controller.get().isLoading());
            search.setText("");
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            run.settle();
            assertFalse(run.controller.get().isLoading());
        }
    }

    @Test
    public void pageShowsItsItemAndTheAboutPageHidesTheTitle() throws Exception {
        // The page feed holds a single item whose title must show.
        JSONObject page = new JSONObject(file(TestData.SAMPLE, feature("page").getString("url")));
        try (AppRun run = open("page")) {
            assertTrue(run.top() instanceof PageFragment);
            assertTrue(run.texts().contains(page.getString("title")));
        }
        try (AppRun run = open("aboutApp")) {
            assertTrue(run.top() instanceof PageFragment);
            // The about page hides the title but stores an item under "page"/"about" whose
            // description is the page's content.
            assertFalse(run.texts().contains(page.getString("title")));
            assertEquals(page.getString("content"), ((com.norvario.core.models.OCVItem) run.controller.get()
                    .transactionCoordinator.load("page", "about")).getDescription());
        }
    }

    @Test
    public void offlinePageShowsTheCachedCopy() throws Exception {
        // The title shown offline must match the page file, which was cached by the first launch.
        String title = new JSONObject(file(TestData.SAMPLE, feature("page").getString("url"))).getString("title");
        try (AppRun run = open("page")) {
            run.goOffline();
            run.restart();
            assertTrue(run.top() instanceof PageFragment);
            assertTrue(run.texts().contains(title));
        }
    }

    @Test
    public void pageFromAFeedOutsidePublicFallsBackToItsCacheOrSaysItFailed() throws Exception {
        // This url lies outside the public folder, so the test creates its folder and a {"data":
        // {title, content}} file for it.
        String url = "https://cdn.appvendor.example/apps/norvario-demo/legal/terms.json";
        File data = TestData.withMainManifest(m -> {
            m.put("openToFeature", "page");
            m.getJSONObject("features").getJSONObject("page").put("url", url);
        });
        File terms = new File(data, url.replace("https://", ""));
        terms.getParentFile().mkdirs();
        Files.write(terms.toPath(), new JSONObject().put("data", new JSONObject().put("title", "Terms of Use")
                .put("content", "<p>Terms</p>")).toString().getBytes());
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            assertTrue(run.texts().toString(), run.texts().contains("Terms of Use"));
            run.goOffline();
            run.restart();
            assertTrue(run.texts().toString(), run.texts().contains("Terms of Use"));
            // Clearing the cached copy for this url makes the next restart fail; loading must
            // stop, and no PageFragment may remain.
            run.controller.get().transactionCoordinator.cache("page", url, null);
            run.restart();
            assertFalse(run.controller.get().isLoading());
            assertFalse(run.top() instanceof PageFragment);
        }
    }

    @Test
    public void featureToggleWithoutItsFeedStopsLoadingAndSaysSoAndALeftScreenIgnoresTheAnswer() throws Exception {
        File data = opening("featureToggle");
        // With the toggle feed deleted, loading must stop and a toast must explain that nothing is
        // shown.
        assertTrue(new File(data, PUBLIC + "blog_toggle.json").delete());
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            assertFalse(run.controller.get().isLoading());
            assertEquals("Nothing is being displayed at this time", ShadowToast.getTextOfLatestToast());
        }
        try (AppRun run = new AppRun(TestData.copy())) {
            ManifestActivity act = run.launch(null);
            // The feature is run directly and its screen left before the answer is handled; the
            // late answer must neither bring the screen back nor leave loading on.
            ManifestActionRunner.Companion.getInstance(act).runFeature(act.getManifest(),
                    act.getManifest().getFeatures().get("featureToggle"));
            // Pending transactions are run so that top() sees the pushed or popped fragment.
            act.getSupportFragmentManager().executePendingTransactions();
            assertTrue(run.top() instanceof FeatureToggleFragment);
            act.fragmentCoordinator.popBackStack(run.top());
            act.getSupportFragmentManager().executePendingTransactions();
            run.settle();
            assertFalse(run.top() instanceof FeatureToggleFragment);
            assertFalse(act.isLoading());
        }
    }

    @Test
    public void webViewShowsItsLink() throws Exception {
        JSONObject site = feature("website");
        try (AppRun run = open("website")) {
            WebView web = run.controller.get().findViewById(R.id.webview);
            // The WebView must load the feature url as mapped by APICoordinator.route, and the
            // title must be the first text.
            assertEquals(APICoordinator.route(site.getString("url")), shadowOf(web).getLastLoadedUrl());
            assertEquals(site.getString("title"), run.texts().get(0));
        }
    }

    @Test
    public void pdfShowsItsTitleAndPageCount() throws Exception {
        JSONObject guide = feature("guide");
        // Splitting on "/Type /Page" not followed by "s" skips the "/Pages" tree node: three page
        // objects give four parts, so three pages, and the -1 limit keeps a trailing empty part.
        int pages = file(TestData.SAMPLE, guide.getString("url")).split("/Type\\s*/Page(?!s)", -1).length - 1;
        try (AppRun run = open("guide")) {
            assertEquals(guide.getString("title"), run.texts().get(0));
            assertTrue(run.texts().contains("1 / " + pages));
        }
    }

    @Test
    public void calendarShowsDayHeadersAndEventsAndATapOpensTheDetail() throws Exception {
        JSONArray events = new JSONArray(file(TestData.SAMPLE, feature("calendar").getString("url")));
        JSONObject first = events.getJSONObject(0);
        // The day header is the first event's start in the system zone, for example "Monday, March
        // 04".
        String day = Instant.ofEpochSecond(first.getLong("startDate")).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("EEEE, MMMM dd", Locale.getDefault()));
        try (AppRun run = open("calendar")) {
            List<String> texts = run.texts();
            // Each event must follow its day header directly.
            assertEquals(texts.indexOf(day) + 1, texts.indexOf(first.getString("title")));
            assertTrue(texts.contains(events.getJSONObject(1).getString("title")));
            run.click(first.getString("title"));
            assertTrue(run.top() instanceof CalendarDetailFragment);
            assertTrue(run.texts().contains(first.getString("description")));
        }
    }

    @Test
    public void calendarScrollsToTodaysEventAndShowsTheEmptyTitleForAnEmptyFeed() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONArray events = new JSONArray();
        // Thirty-one one-hour events, one per day from 15 days before now to 15 days after.
        for (int i = -15; i <= 15; i++)
            events.put(new JSONObject().put("title", "Event " + i).put("startDate", now + i * 86400L)
                    .put("endDate", now + i * 86400L + 3600));
        File data = opening("calendar");
        Files.write(new File(data, PUBLIC + "calendar_events.json").toPath(), events.toString().getBytes());
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            // The list must open at today's event, with the events 15 days away off screen.
            assertTrue(run.texts().toString(), run.texts().contains("Event 0"));
            assertFalse(run.texts().contains("Event -15"));
            assertFalse(run.texts().contains("Event 15"));
        }
        File empty = TestData.withMainManifest(m -> {
            m.put("openToFeature", "calendar");
            m.getJSONObject("features").getJSONObject("calendar").put("emptyDataTitle", "No events");
        });
        // An empty array must show the manifest's emptyDataTitle as the second text.
        Files.write(new File(empty, PUBLIC + "calendar_events.json").toPath(), "[]".getBytes());
        try (AppRun run = new AppRun(empty)) {
            run.launch(null);
            assertEquals("No events", run.texts().get(1));
        }
    }

    @Test
    public void galleryShowsAnImageWithPreviousAndNext() throws Exception {
        JSONArray items = new JSONArray(file(TestData.SAMPLE, feature("gallery").getString("url")));
        try (AppRun run = open("gallery")) {
            assertTrue(run.top() instanceof GalleryDetailFragment);
            TextView title = run.controller.get().findViewById(R.id.gallery_detail_title);
            assertEquals(items.getJSONObject(0).getString("title"), title.getText().toString());
            // The left preview is hidden on the first image and becomes visible after stepping
            // right.
            assertEquals(View.INVISIBLE, run.controller.get().findViewById(R.id.gallery_preview_left).getVisibility());
            run.controller.get().findViewById(R.id.gallery_detail_right).performClick();
            run.settle();
            assertEquals(items.getJSONObject(1).getString("title"), title.getText().toString());
            assertEquals(View.VISIBLE, run.controller.get().findViewById(R.id.gallery_preview_left).getVisibility());
        }
    }

    @Test
    public void featureToggleShowsTheFeatureNamedByTheBlogApiInsideItself() throws Exception {
        // The first toggle entry names a feature in its "extra"; that feature's first calendar
        // event must show inside the toggle screen.
        String id = new JSONArray(file(TestData.SAMPLE, PUBLIC + "blog_toggle.json")).getJSONObject(0)
                .getJSONObject("extra").getString("featureID");
        String firstEvent = new JSONArray(file(TestData.SAMPLE, feature(id).getString("url"))).getJSONObject(0).getString("title");
        try (AppRun run = open("featureToggle")) {
            assertTrue(run.top() instanceof FeatureToggleFragment);
            assertTrue(run.texts().toString(), run.texts().contains(firstEvent));
        }
    }
}
