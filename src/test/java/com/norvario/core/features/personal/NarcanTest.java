/*
 * Checks that the narcan screen is built from its JSON feed. The feed's button titles become
 * texts, its backgroundHex colours the main layout, and its headerImageRatio sets the header
 * height from the root width. Tapping begin opens the help screen for the form named by formID.
 * The other tests point the manifest's url at a missing feed, where loading must stop, and at
 * inline JSON text, whose button then runs its action.
 */
package com.norvario.core.features.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.norvario.core.R;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.narcan.NarcanFragment;
import com.norvario.core.features.narcan.NarcanHelpFragment;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class NarcanTest {

    /**
     * The path is resolved under TestData.SAMPLE, so the same files the app is served can be read
     * back as expected values.
     */
    static JSONObject json(String path) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(TestData.SAMPLE, path).toPath())));
    }

    @Test
    public void theFeedBuildsTheScreenAndBeginOpensTheHelpSteps() throws Exception {
        JSONObject feed = json("cdn.appvendor.example/apps/norvario-demo/public/narcan.json");
        // The help form is found through the feed's formID, and its first section title is what
        // the help screen must show.
        JSONObject help = json("forms/" + feed.getString("formID") + ".json");
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", "narcan")))) {
            run.launch(null);
            assertTrue(run.top() instanceof NarcanFragment);
            JSONArray buttons = feed.getJSONArray("buttons");
            for (int i = 0; i < buttons.length(); i++) assertTrue(run.texts().contains(buttons.getJSONObject(i).getString("title")));
            assertEquals(Color.parseColor(feed.getString("backgroundHex")),
                    ((ColorDrawable) run.root().findViewById(R.id.narcan_linear).getBackground()).getColor());
            View header = run.root().findViewById(R.id.narcan_image);
            // Expected height is (int)(root width × ratio), with the fraction truncated. For
            // example, a 1000 px root and a ratio of 0.5625 give 562.
            assertEquals((int) (run.root().getWidth() * feed.getDouble("headerImageRatio")), header.getHeight());

            run.root().findViewById(R.id.narcan_begin).performClick();
            run.settle();
            assertTrue(run.top() instanceof NarcanHelpFragment);
            assertTrue(run.texts().contains(help.getJSONArray("sections").getJSONObject(0).getString("title")));
        }
    }

    @Test
    public void aFeedThatCannotBeDownloadedStopsTheLoader() throws Exception {
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> {
            m.put("openToFeature", "narcan");
            // The feature url is pointed at missing.json. The test then expects the activity's
            // loading flag to be off after launch instead of left running.
            m.getJSONObject("features").getJSONObject("narcan").put("url", "https://cdn.appvendor.example/apps/norvario-demo/public/missing.json");
        }))) {
            run.launch(null);
            assertTrue(run.top() instanceof NarcanFragment);
            assertFalse(run.controller.get().isLoading());
        }
    }

    @Test
    public void anInlineFeedsButtonRunsItsFeature() throws Exception {
        JSONObject feed = new JSONObject().put("backgroundHex", "#1B5E20")
                .put("buttons", new JSONArray().put(new JSONObject().put("title", "Who to call").put("action", "contacts")));
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> {
            m.put("openToFeature", "narcan");
            // The url field holds the feed's JSON text itself. The assertions that follow show it
            // is used as the feed, with no download.
            m.getJSONObject("features").getJSONObject("narcan").put("url", feed.toString());
        }))) {
            run.launch(null);
            assertEquals(Color.parseColor(feed.getString("backgroundHex")),
                    ((ColorDrawable) run.root().findViewById(R.id.narcan_linear).getBackground()).getColor());
            run.click("Who to call");
            // The button's action "contacts" opens ContactsFragment.
            assertTrue(run.top() instanceof ContactsFragment);
        }
    }
}
