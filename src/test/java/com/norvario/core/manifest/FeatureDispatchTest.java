/*
 * Robolectric tests for what running a manifest feature does: the intents it starts, the dialogs
 * it shows, the fragment it puts on top, tab switching, start-up routing by openToFeature or a
 * push message, and where back presses go. withFirstFeatures writes a copy of the sample whose
 * layout is only section1 and whose build.one list holds the given features in order, so a test
 * can tap each one by its title. Expected values come from the same sample JSON the app loads. The
 * outcome is checked through run.top(), the latest toast or dialog, or the next started activity.
 */
package com.norvario.core.manifest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.MessageModel;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** ManifestActionRunner / FeatureRunDelegate: what a feature opens, the tab bar, open-to-feature, push open, back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class FeatureDispatchTest {

    /** The sample with these features (key, JSON) first in the main menu list. */
    private static File withFirstFeatures(TestData.Edit more, String... keyAndJson) throws Exception {
        // The edit receives the main manifest JSON and changes it in place before TestData writes
        // the copy.
        return TestData.withMainManifest(m -> {
            m.put("layout", new JSONArray("[\"section1\"]"));
            JSONArray one = new JSONArray();
            // keyAndJson is read in pairs, a key at each even index and its JSON text right after
            // it, so it needs an even length; each key is added to features and to build.one in
            // argument order.
            for (int i = 0; i < keyAndJson.length; i += 2) {
                m.getJSONObject("features").put(keyAndJson[i], new JSONObject(keyAndJson[i + 1]));
                one.put(keyAndJson[i]);
            }
            m.getJSONObject("build").put("one", one);
            // The caller's edit runs last, so it can override the layout or features set above.
            more.apply(m);
        });
    }

    @Test
    public void messageFeatureWritesTheEmailOrSaysItIsIncomplete() throws Exception {
        JSONObject message = TestData.mainManifest().getJSONObject("features").getJSONObject("message");
        String mail = "{\"title\":\"Email the Clerk\",\"type\":\"messageFeature\",\"subtypes\":[\"email\"],"
                + "\"url\":\"clerk@norvario.example\",\"subject\":\"Question\",\"message\":\"Hello\"}";
        // The new mail feature is listed first and the sample's own message feature second.
        try (AppRun run = new AppRun(withFirstFeatures(m -> {}, "mail", mail, "message", message.toString()))) {
            run.launch(null);
            run.click("Email the Clerk");
            // The email tap is seen as the next activity Robolectric recorded as started.
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            JSONObject f = new JSONObject(mail);
            assertEquals(Intent.ACTION_SENDTO, sent.getAction());
            assertArrayEquals(new String[] {f.getString("url")}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(f.getString("subject"), sent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(f.getString("message"), sent.getStringExtra(Intent.EXTRA_TEXT));
            // The runner is fetched for this run's activity; clearing its last run time lets the
            // second tap run even though it comes right after the first.
            ManifestActionRunner.Companion.getInstance(run.controller.get()).setLastRunTime(0);  // taps half a second apart
            run.click(message.getString("title"));  // the sample's message feature names no way to send it
            assertEquals("Message Feature Setup Incomplete", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void socialMediaShowsThePopupThenTheSubtypesAndContactsOpensTheContacts() throws Exception {
        String social = "{\"title\":\"Follow Us\",\"type\":\"socialMedia\",\"popupID\":\"follow\",\"subtypes\":[\"facebook\",\"contacts\"],"
                + "\"url\":\"https://cdn.appvendor.example/apps/norvario-demo/public/contacts.json\"}";
        JSONObject popup = new JSONObject("{\"title\":\"Before you go\",\"message\":\"These pages are run by the county.\"}");
        // The feature's popupID "follow" points at this entry in the manifest's popups object.
        File data = withFirstFeatures(m -> m.put("popups", new JSONObject().put("follow", popup)), "social", social);
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            run.click("Follow Us");
            AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(popup.getString("message"), ((TextView) first.findViewById(com.norvario.core.R.id.feature_dialog_description)).getText().toString());
            // Once the popup is dismissed and the looper settles, a second dialog lists the
            // subtypes.
            first.dismiss();
            run.settle();
            AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = list.getListView();
            // Subtypes are shown in their listed order under display names, "facebook" as
            // "Facebook" and "contacts" as "Contacts".
            assertEquals(Arrays.asList("Facebook", "Contacts"),
                    Arrays.asList(items.getAdapter().getItem(0).toString(), items.getAdapter().getItem(1).toString()));
            // Item 1 is Contacts, which should open the contacts screen.
            shadowOf(items).performItemClick(1);
            run.settle();
            assertTrue(run.top() instanceof ContactsFragment);
        }
    }

    @Test
    public void everyScreenTypeOfTheSampleHasItsScreen() throws Exception {
        // Features of these types are handled by the delegate rather than by a fragment, so they
        // are skipped; every other feature in the sample must yield a non-null fragment, and a
        // failure names the feature's key and type.
        List<String> runByDelegate = Arrays.asList("1000", "messageFeature", "61", "blogSlider", "12", "19", "openExternalApp",
                "shareOurApp", "18", "socialMedia", "3", "tagalong", "29", "4", "gallery");  // "4" and "gallery" open once their feed is in
        try (AppRun run = new AppRun(TestData.SAMPLE)) {
            ManifestActivity act = run.launch(null);
            MainManifestFeed manifest = act.getManifest();
            for (Map.Entry<String, FeatureObject> e : manifest.getFeatures().entrySet())
                if (!runByDelegate.contains(e.getValue().getType()))
                    assertNotNull(e.getKey() + " (" + e.getValue().getType() + ")",
                            ManifestActionRunner.Companion.getInstance(act).getFragmentFromFeature(e.getValue(), manifest, true));
        }
    }

    @Test
    public void tabBarHomeHasOneTabPerFeatureAnd1000SwitchesToTheSecond() throws Exception {
        // With a tabBar of blog and calendar, the home screen becomes tabs, and a feature of type
        // "1000" is added that should switch to the second tab.
        File data = withFirstFeatures(m -> m.put("tabBar", new JSONObject("{\"tabs\":[\"blog\",\"calendar\"]}")),
                "toSecond", "{\"title\":\"Go to the second tab\",\"type\":\"1000\"}");
        JSONObject m = TestData.mainManifest();
        try (AppRun run = new AppRun(data)) {
            run.launch(null);
            // With a tab bar, the top fragment is a ManifestTabFragment; it is kept so its pager
            // can be read after the tap.
            ManifestTabFragment tabs = (ManifestTabFragment) run.top();
            List<String> texts = run.texts();
            assertTrue(texts.toString(), texts.contains(m.getString("title")));
            for (String key : new String[] {"blog", "calendar"})
                assertTrue(texts.contains(m.getJSONObject("features").getJSONObject(key).getString("title")));
            run.click("Go to the second tab");
            // Index 1 is the second tab, calendar.
            assertEquals(1, tabs.tabBarLayout.getPager().getCurrentItem());
        }
    }

    @Test
    public void openToFeatureOpensThatFeatureAtStart() throws Exception {
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", "contacts")))) {
            ManifestActivity app = run.launch(null);
            assertTrue(run.top() instanceof ContactsFragment);
            // Once the start feature is open, the activity must no longer report itself as
            // loading.
            assertFalse(app.isLoading());
        }
    }

    @Test
    public void aPushOpensItsFeatureOrElseThePushHistory() throws Exception {
        JSONObject events = TestData.mainManifest().getJSONObject("features").getJSONObject("calendar");
        // Builds a push whose open item points at the calendar feature; the other fields are null.
        MessageModel.OpenItem open = new MessageModel.OpenItem(events.getString("title"), events.getString("type"),
                events.getString("url"), null, null, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManifestActivity.class);
        try (AppRun run = new AppRun(TestData.SAMPLE)) {
            run.launch(intent.putExtra("message", new MessageModel("p1", open)));
            assertTrue(run.top() instanceof CalendarFragment);
        }
        // A push without an open item but with the pushID of the first history entry should open
        // push history, which lists the title of each entry in the sample's history file.
        JSONArray history = new JSONObject(new String(Files.readAllBytes(
                new File(TestData.SAMPLE, "push/norvario-demo.json").toPath()))).getJSONArray("history");
        try (AppRun run = new AppRun(TestData.SAMPLE)) {
            run.launch(new Intent(intent).putExtra("message", new MessageModel(history.getJSONObject(0).getString("pushID"), null)));
            assertTrue(run.top() instanceof PushHistoryFragment);
            List<String> texts = run.texts();
            for (int i = 0; i < history.length(); i++)
                assertTrue(texts.toString(), texts.contains(history.getJSONObject(i).getString("title")));
        }
    }

    @Test
    public void silencedBackGoesToTheLifecycleDelegates() throws Exception {
        JSONObject m = TestData.mainManifest();
        try (AppRun run = new AppRun(TestData.SAMPLE)) {
            ManifestActivity act = run.launch(null);
            // Taps the first feature in build.one so a fragment is pushed and back has something
            // to pop.
            run.click(m.getJSONObject("features").getJSONObject(m.getJSONObject("build").getJSONArray("one").getString(0)).getString("title"));
            int depth = act.fragmentCoordinator.getFragStack().size();
            // A one-element array serves as a counter that the anonymous delegate can increment.
            int[] backs = {0};
            act.extraLifecycleDelegates.add(new ExtraLifecycleDelegate() {
                @Override public void onBackPressed() { backs[0]++; }
            });
            // With silenceBack set, back is passed to the extra delegates only and the fragment
            // stack keeps its depth.
            act.silenceBack = true;
            act.onBackPressed();
            run.settle();
            assertEquals(1, backs[0]);
            assertEquals(depth, act.fragmentCoordinator.getFragStack().size());
            act.silenceBack = false;
            // With silenceBack cleared, back pops one fragment, so the depth drops by one.
            act.onBackPressed();
            run.settle();
            assertEquals(depth - 1, act.fragmentCoordinator.getFragStack().size());
        }
    }
}
