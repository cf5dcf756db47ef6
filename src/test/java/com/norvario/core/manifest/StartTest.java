/*
 * Launches the app under Robolectric through AppRun on stub data and checks the first screen.
 * After a first launch, two tests cut the network or serve a main manifest with an unreadable
 * colour, then restart and expect the label text to still show. The last test deletes the
 * manifests before launching and expects the no-connection toast.
 */
package com.norvario.core.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;


import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class StartTest {

    @Test
    public void startShowsTheMainMenuOfTheManifest() throws Exception {
        JSONObject manifest = TestData.mainManifest();
        try (AppRun run = new AppRun(TestData.SAMPLE)) {
            run.launch(null);
            List<String> texts = run.texts();
            // texts() sorts by screen top, then left, so index 0 is the topmost text: the title,
            // with the label just below it.
            assertEquals(manifest.getString("title"), texts.get(0));
            assertEquals(manifest.getJSONObject("label").getString("text"), texts.get(1));
            // The first key in build.one names a feature; only the presence of its title is
            // checked, not its position.
            String firstEntry = manifest.getJSONObject("build").getJSONArray("one").getString(0);
            assertTrue(texts.contains(manifest.getJSONObject("features").getJSONObject(firstEntry).getString("title")));
        }
    }

    @Test
    public void offlineStartShowsTheCachedManifest() throws Exception {
        JSONObject manifest = TestData.mainManifest();
        try (AppRun run = new AppRun(TestData.SAMPLE)) {
            run.launch(null);
            run.goOffline();
            // goOffline stops the server and clears the active network before restart, which drops
            // the singletons but keeps what the first launch cached.
            run.restart();
            assertTrue(run.texts().contains(manifest.getJSONObject("label").getString("text")));
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals("You are viewing cached content. Check your internet connection.",
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void manifestWithAColourThatCannotBeReadShowsTheCachedManifest() throws Exception {
        JSONObject manifest = TestData.mainManifest();
        // A writable copy, since this test rewrites main.json and TestData.SAMPLE is read by the
        // other tests.
        File data = TestData.copy();
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            // put changes the parsed manifest in place and returns it, so the label checked after
            // restart is the one written here.
            Files.write(new File(data, "manifests/norvario-demo/main.json").toPath(),
                    manifest.put("primaryHex", "navy blue").toString().getBytes());
            run.restart();
            assertTrue(run.texts().contains(manifest.getJSONObject("label").getString("text")));
        }
    }

    @Test
    public void unknownAppWithoutCacheShowsTheErrorToast() throws Exception {
        File data = TestData.copy();
        // The manifests folder is gone before the first launch, so there is nothing to serve and
        // nothing cached yet.
        TestData.delete(new File(data, "manifests"));
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            assertEquals("You are not connected to the internet. Please check your connection and try again.",
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
