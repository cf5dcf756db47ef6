/*
 * Exercises the settings screen's rows and what each row opens. settings() builds a main manifest
 * without weather widgets, applies the test's own edit last, launches and opens settings by its
 * title. rows() reads the adapter's private item list by reflection, so all rows are seen whether
 * or not they are laid out, and row() scrolls one into view before its view is used. Other state
 * is read straight from the app: shared preferences, recorded analytics events, toasts, the latest
 * dialog and private fields of the fragment and test server. The exact rows depend on login,
 * languages, weather widgets, vertical and developer mode.
 */
package com.norvario.core.features.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.analytics.AnalyticsEvent;
import com.amplifyframework.core.Amplify;
import com.norvario.core.R;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Settings (feature type "16") opened from the main menu or the nav bar icon, its rows, dialogs and screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class SettingsTest {

    /**
     * The exact row titles, in order, for a manifest with no languages, no weather widgets, no
     * vertical, no login and developer mode off. Tests compare with this list using equals, so
     * order matters.
     */
    private static final List<String> ALWAYS = Arrays.asList("Notification Settings", "Verify Push Registration",
            "Access Controls", "Share Our App", "Review on App Store", "Send App Diagnostic Report",
            "Accessibility Statement", "Licenses", "Privacy Policy", "EULA", "App Version");

    /** A main menu without weather widgets (the weather entry, the foobar's), which add the two weather rows. */
    private static void withoutWeather(JSONObject m) throws Exception {
        // The whole layout array is replaced, so any weather entry has to be appended after this
        // runs. settings() allows that because the caller's edit is applied last.
        m.put("layout", new JSONArray().put("label").put("line").put("image").put("widget").put("section1"));
    }

    /**
     * build.one is set to just "settings". The caller's edit then runs and can override either
     * change.
     */
    private static AppRun settings(TestData.Edit edit) throws Exception {
        AppRun run = new AppRun(TestData.withMainManifest(m -> {
            withoutWeather(m);
            m.getJSONObject("build").put("one", new JSONArray().put("settings"));
            edit.apply(m);
        }));
        run.launch(null);
        // The title is read from the unedited main manifest, so an edit must not rename the
        // settings feature.
        run.click(TestData.mainManifest().getJSONObject("features").getJSONObject("settings").getString("title"));
        assertTrue(String.valueOf(run.top()), run.top() instanceof SettingsFragment);
        return run;
    }

    private static RecyclerView list(AppRun run) {
        return run.top().requireView().findViewById(R.id.settings_list);
    }

    /** The titles of the rows the settings list holds, in order. */
    private static List<String> rows(AppRun run) throws Exception {
        List<String> out = new ArrayList<>();
        // Reads the adapter's private "items" list and takes each SettingsItem's title, so rows
        // that are not laid out are included.
        for (Object item : (List<?>) field(list(run).getAdapter(), "items"))
            out.add(((SettingsFragment.SettingsItem) item).getTitle());
        return out;
    }

    /** Scrolls the row into view and returns its view. */
    private static View row(AppRun run, String title) throws Exception {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the row is
        // scrolled to and settled first. A missing title fails with the full row list in the
        // message.
        int i = rows(run).indexOf(title);
        assertTrue(title + " in " + rows(run), i >= 0);
        list(run).scrollToPosition(i);
        run.settle();
        return list(run).findViewHolderForAdapterPosition(i).itemView;
    }

    private static void tapRow(AppRun run, String title) throws Exception {
        // The click goes to the row's settings_container view, which is expected to carry the
        // row's click handling.
        row(run, title).findViewById(R.id.settings_container).performClick();
        run.settle();
    }

    private static SharedPreferences prefs(AppRun run) {
        // Preferences come from the activity's own getPreferences, where settings store units,
        // language, developer mode and tokens.
        return run.controller.get().getPreferences();
    }

    private static View inDialog(Dialog d, String text) {
        return find(d.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // Depth-first, returning the first TextView whose text is an exact match, or null. Tests
        // use null to assert that an option is absent.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up from the object's class and returns the first declared field with that name,
        // whatever its access. If no class declares it, getSuperclass returns null past Object and
        // the next getDeclaredFields throws NullPointerException.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) { f.setAccessible(true); return f.get(o); }
    }

    @Test
    public void rowsFollowTheManifestAndTheLoginState() throws Exception {
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> { withoutWeather(m); m.put("iOSShowNavBarSettings", true); }))) {
            // With iOSShowNavBarSettings set, the settings icon is expected to be the last child
            // of the nav bar group holding foobar_right_icon.
            ViewGroup nav = (ViewGroup) run.launch(null).findViewById(R.id.foobar_right_icon).getParent();
            nav.getChildAt(nav.getChildCount() - 1).performClick(); // the settings icon the nav bar adds
            run.settle();
            assertTrue(String.valueOf(run.top()), run.top() instanceof SettingsFragment);
            assertEquals(ALWAYS, rows(run));
        }
        JSONObject pin = TestData.manifest("login-pin");
        // Turning on showDeleteAccount with deleteAccountFeature pointing at a "log" feature adds
        // the "Delete Account" row, which opens LogFragment.
        pin.getJSONObject("login").put("showDeleteAccount", true).put("deleteAccountFeature", "deleteAccount");
        pin.getJSONObject("features").put("deleteAccount", new JSONObject().put("type", "log").put("title", "Delete my data"));
        pin.put("vertical", "thePoliceApp");
        File data = TestData.withMainManifest(m -> {
            // The keys are copied into a list before removal so the live key iterator is not
            // modified while it is iterated. The main manifest then becomes an exact copy of the
            // pin login manifest.
            for (String k : new ArrayList<>(iter(m.keys()))) m.remove(k);
            for (String k : iter(pin.keys())) m.put(k, pin.get(k));
        });
        // The login code is the first entry in pins.json under the key named by login.pinID.
        String code = new JSONObject(new String(Files.readAllBytes(new File(data, "pins.json").toPath())))
                .getJSONArray(pin.getJSONObject("login").getString("pinID")).getString(0);
        try (AppRun run = new AppRun(data)) {
            ManifestActivity act = run.launch(null);
            ((EditText) act.findViewById(R.id.edit_username)).setText("staff");
            ((EditText) act.findViewById(R.id.edit_password)).setText(code);
            act.findViewById(R.id.button_login_card).performClick();
            run.settle();
            run.click(pin.getJSONObject("features").getJSONObject("settings").getString("title"));
            List<String> rows = rows(run);
            assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Delete Account", "Sign Out", "Vertical")));
            // The Vertical row's container carries a content description built from the vertical
            // name.
            assertEquals("Built by Vendor Patrol Suite", row(run, "Vertical").findViewById(R.id.settings_container).getContentDescription());
            tapRow(run, "Delete Account");
            assertTrue(String.valueOf(run.top()), run.top() instanceof LogFragment);
        }
    }

    private static <T> List<T> iter(java.util.Iterator<T> it) {
        List<T> out = new ArrayList<>();
        // Drains the iterator into a new list.
        it.forEachRemaining(out::add);
        return out;
    }

    @Test
    public void languageDialogSavesTheChosenLanguage() throws Exception {
        List<String> langs = Arrays.asList("English", "Español", "Français");
        // A languages array in the manifest adds the "Language" row.
        try (AppRun run = settings(m -> m.put("languages", new JSONArray(langs)))) {
            assertTrue(rows(run).contains("Language"));
            tapRow(run, "Language");
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) d.findViewById(R.id.widget_language_desc)).getText().toString().startsWith("Your current language is English."));
            // The current language is left out of the choices, so English is absent at first and
            // offered again once Español is current.
            assertNull("the current language is not offered", inDialog(d, "English"));
            inDialog(d, "Español").performClick();
            run.settle();
            assertFalse(d.isShowing());
            // Choosing stores the name under current_language and records an "OpenLanguage"
            // analytics event whose language property is the chosen name.
            assertEquals("Español", prefs(run).getString("current_language", null));
            List<AnalyticsEvent> events = Amplify.Analytics.getRecordedEvents();
            AnalyticsEvent last = events.get(events.size() - 1);
            assertEquals("OpenLanguage", last.getName());
            assertEquals("Español", last.getProperties().get("language"));
            tapRow(run, "Language");
            assertNotNull(inDialog(ShadowDialog.getLatestDialog(), "English"));
        }
    }

    @Test
    public void weatherUnitsCycleAndWidgetLocationIsSaved() throws Exception {
        // Appending "weather" to the layout brings in the weather rows that withoutWeather
        // removed.
        try (AppRun run = settings(m -> m.getJSONArray("layout").put("weather"))) {
            for (String[] step : new String[][] {{"ca", "Canada"}, {"us", "United States"}, {"auto", "Auto"}}) {
                // The units row title ends with the current unit, so the row is found by prefix.
                // Each tap moves to the next unit: ca "Canada", us "United States", auto "Auto".
                String shown = rows(run).stream().filter(t -> t.startsWith("Weather Units")).findFirst().get();
                tapRow(run, shown);
                assertEquals(step[0], prefs(run).getString("units", null));
                assertNotNull(find(list(run), "Weather Units - " + step[1]));
            }
            tapRow(run, "Weather Widget Settings");
            Dialog d = ShadowDialog.getLatestDialog();
            String city = TestData.mainManifest().getString("defaultCity");
            // The widget dialog's description ends with the manifest's defaultCity followed by a
            // full stop.
            assertTrue(((TextView) d.findViewById(R.id.widget_settings_desc)).getText().toString().endsWith(" " + city + "."));
            d.findViewById(R.id.widget_settings_local).performClick();
            // The local option stores true under weather_location / isUsingLocal through the
            // activity's transaction coordinator.
            assertEquals(true, run.controller.get().transactionCoordinator.load("weather_location", "isUsingLocal"));
            // One more tap cycles Auto back to ca. Restart must keep ca, as the assertion message
            // states.
            tapRow(run, "Weather Units - Auto");
            run.restart();
            assertEquals("the chosen units outlast the main menu's build", "ca", prefs(run).getString("units", null));
        }
    }

    private static void hold(AppRun run, View v) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no up event. Four seconds on the main looper then let any
        // delayed long-press handling run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        run.settle();
    }

    @Test
    public void holdingAppVersionTogglesDeveloperRows() throws Exception {
        List<String> dev = Arrays.asList("Last Session Log", "Push Token", "Feature Version Submission");
        try (AppRun run = settings(m -> {})) {
            hold(run, row(run, "App Version"));
            // The first hold turns developer mode on, shows the toast and adds the three developer
            // rows.
            assertEquals("You are now a developer! Yay!", ShadowToast.getTextOfLatestToast());
            assertTrue(rows(run).containsAll(dev));
            tapRow(run, "Push Token");
            Intent chooser = shadowOf(run.controller.get()).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // Push Token starts a chooser wrapping a share intent whose text is the push3_token
            // preference. The expected value falls back to "No push token found!" when no token is
            // stored.
            assertEquals(prefs(run).getString("push3_token", "No push token found!"), share.getStringExtra(Intent.EXTRA_TEXT));
            tapRow(run, "Last Session Log");
            assertTrue(String.valueOf(run.top()), run.top() instanceof LogFragment);
            run.controller.get().onBackPressed();
            run.settle();
            // A second hold turns developer mode off, and the rows return exactly to ALWAYS.
            hold(run, row(run, "App Version"));
            assertEquals("You are now not a developer! Boo!", ShadowToast.getTextOfLatestToast());
            assertEquals(ALWAYS, rows(run));
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aCancelledHoldAndARecycledVerticalRowLeaveTheRowsAsTheyWere() throws Exception {
        try (AppRun run = settings(m -> m.put("vertical", "thePoliceApp"))) {
            View version = row(run, "App Version");
            long t = SystemClock.uptimeMillis();
            version.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // ACTION_CANCEL right after the down must stop the hold from toggling, even after the
            // same four-second wait.
            version.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            run.settle();
            assertFalse(prefs(run).getBoolean("developer", false));
            // The one extra row beyond ALWAYS is Vertical, added by the vertical manifest key.
            assertEquals(ALWAYS.size() + 1, rows(run).size());

            RecyclerView.ViewHolder vh = list(run).findViewHolderForAdapterPosition(rows(run).indexOf("Vertical"));
            ((RecyclerView.Adapter) list(run).getAdapter()).bindViewHolder(vh, rows(run).indexOf("Licenses"));
            TextView title = vh.itemView.findViewById(R.id.settings_title);
            assertNotNull("the recycled row shows its title", title);
            assertEquals("Licenses", title.getText().toString());
            // The rebound row must show the Licenses title without keeping the Vertical row's
            // content description.
            assertNull(vh.itemView.findViewById(R.id.settings_container).getContentDescription());
        }
    }

    @Test
    public void sevenIconTapsAskThePinAndARightPinRunsTheSecretFeature() throws Exception {
        String secret = new JSONObject(new String(Files.readAllBytes(new File(TestData.SAMPLE, "pins.json").toPath())))
                .getJSONArray("secretPin").getString(0);
        try (AppRun run = settings(m -> {})) {
            View icon = run.top().requireView().findViewById(R.id.app_icon_btn);
            Dialog before = ShadowDialog.getLatestDialog();
            // Six taps, then seven idle seconds: the seventh tap must not open a dialog, because
            // the tap count restarts after the wait.
            for (int i = 0; i < 6; i++) icon.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            icon.performClick();
            assertSame("the count starts over after seven seconds", before, ShadowDialog.getLatestDialog());
            // The tap after the wait counts as the first of a new run, so six more make seven and
            // open the PIN dialog.
            for (int i = 0; i < 6; i++) icon.performClick();
            run.settle();
            Dialog d = ShadowDialog.getLatestDialog();
            assertNotSame(before, d);
            EditText pin = d.findViewById(R.id.passwordET);
            d.findViewById(R.id.goBtn).performClick();
            // Go with a blank field shows a toast only. A wrong PIN shows "Access Denied" and
            // keeps the dialog open.
            assertEquals("Oops! You left the password field blank...", ShadowToast.getTextOfLatestToast());
            pin.setText("0000");
            d.findViewById(R.id.goBtn).performClick();
            run.settle();
            assertEquals("Access Denied: Incorrect Password", ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
            pin.setText(secret);
            d.findViewById(R.id.goBtn).performClick();
            run.settle();
            assertFalse(d.isShowing());
            // The right PIN from pins.json secretPin closes the dialog, is stored as
            // secretPinString and opens LogFragment.
            assertEquals(secret, prefs(run).getString("secretPinString", null));
            assertTrue(String.valueOf(run.top()), run.top() instanceof LogFragment);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedbackIsSentOnlyWithTheRightCaptcha() throws Exception {
        try (AppRun run = settings(m -> {})) {
            tapRow(run, "Send App Diagnostic Report");
            DevFeedbackFragment frag = (DevFeedbackFragment) run.top();
            View v = frag.requireView();
            ((EditText) v.findViewById(R.id.feedback_information)).setText("The map is slow");
            v.findViewById(R.id.feedback_submit).performClick();
            // Without an email the submit shows a toast and sends nothing.
            assertEquals("Email is required to submit feedback", ShadowToast.getTextOfLatestToast());
            ((EditText) v.findViewById(R.id.feedback_email)).setText("resident@norvario.example");
            String key = (String) field(frag, "captcha_key");
            ((EditText) v.findViewById(R.id.feedback_captcha_input)).setText(key.toUpperCase());
            v.findViewById(R.id.feedback_submit).performClick();
            run.settle();
            assertNotNull(inDialog(ShadowDialog.getLatestDialog(), "Incorrect Captcha"));
            List<Object> received = (List<Object>) field(run.server, "feedback");
            // The server's private feedback list is kept by reference, so later submits show up in
            // it without another read.
            assertTrue(received.isEmpty());
            assertSame(frag, run.top());
            ((EditText) v.findViewById(R.id.feedback_captcha_input)).setText((String) field(frag, "captcha_key"));
            v.findViewById(R.id.feedback_submit).performClick();
            run.settle();
            assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
            assertEquals(1, received.size());
            assertTrue(received.toString(), received.get(0).toString().contains("The map is slow"));
            assertTrue(String.valueOf(run.top()), run.top() instanceof SettingsFragment);
            // After a successful send the screen returns to settings, and its TextToSpeech engine
            // must be shut down.
            assertTrue("the speech engine goes with the screen", shadowOf((TextToSpeech) field(frag, "textToSpeech")).isShutdown());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void notificationSwitchesRegisterTheServicesChannels() throws Exception {
        try (AppRun run = settings(m -> {})) {
            String app = run.controller.get().getString(R.string.app_id);
            // Channels come from push/<app_id>.json in the sample data. The test reads indexes 0
            // and 1, so at least two channels are needed.
            JSONArray channels = new JSONObject(new String(Files.readAllBytes(new File(TestData.SAMPLE, "push/" + app + ".json").toPath())))
                    .getJSONArray("channels");
            Map<String, ?> registered = (Map<String, ?>) field(run.server, "pushRegistrations");
            // The server keys registrations by "<app id>/<push3_token>".
            String key = app + "/" + prefs(run).getString("push3_token", null);
            tapRow(run, "Notification Settings");
            Dialog d = ShadowDialog.getLatestDialog();
            TreeSet<String> ids = new TreeSet<>();
            for (int i = 0; i < channels.length(); i++) {
                Switch s = channelSwitch(d, channels.getJSONObject(i).getString("name"));
                assertFalse(s.isChecked());
                s.performClick();
                run.settle();
                ids.add(channels.getJSONObject(i).getString("id"));
                // Each switch starts off, and turning it on must leave the server holding exactly
                // the ids turned on so far. The TreeSet compares equal to any Set with the same
                // ids.
                assertEquals(ids, registered.get(key));
            }
            channelSwitch(d, channels.getJSONObject(0).getString("name")).performClick();
            run.settle();
            // Turning the first channel off removes only its id from the registration.
            ids.remove(channels.getJSONObject(0).getString("id"));
            assertEquals(ids, registered.get(key));
            d.dismiss();
            tapRow(run, "Notification Settings");
            d = ShadowDialog.getLatestDialog();
            // Reopening the dialog shows the saved state: first channel off, second on.
            assertFalse(channelSwitch(d, channels.getJSONObject(0).getString("name")).isChecked());
            assertTrue(channelSwitch(d, channels.getJSONObject(1).getString("name")).isChecked());
        }
    }

    private static Switch channelSwitch(Dialog d, String name) {
        View label = inDialog(d, name);
        assertNotNull(name, label);
        // The switch is looked up in the label's parent, so label and reg_switch must share one
        // parent view.
        return ((View) label.getParent()).findViewById(R.id.reg_switch);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void verifyLicensesLegalPagesAndVersionSubmission() throws Exception {
        try (AppRun run = settings(m -> {})) {
            tapRow(run, "Verify Push Registration");
            // With no channel registered, Verify Push Registration reports that the device is not
            // registered.
            assertNotNull(inDialog(ShadowDialog.getLatestDialog(), "This device is not registered for any notifications."));

            tapRow(run, "Licenses");
            String licenses = new String(Files.readAllBytes(new File("src/main/res/raw/licenses").toPath()));
            // The Licenses dialog shows the app's raw licenses file, compared after trimming
            // whitespace at both ends.
            assertEquals(licenses.trim(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.license_text)).getText().toString().trim());

            tapRow(run, "Privacy Policy");
            assertTrue(String.valueOf(run.top()), run.top() instanceof WebviewFragment);
            WebView web = run.top().requireView().findViewById(R.id.webview);
            // The privacy page loads in the in-app WebView through APICoordinator.route. EULA
            // instead starts an outside activity with the plain URL.
            assertEquals(APICoordinator.route("https://cdn.appvendor.example/legal/vendor-privacy-english.html"), shadowOf(web).getLastLoadedUrl());
            run.controller.get().onBackPressed();
            run.settle();

            tapRow(run, "EULA");
            Intent eula = shadowOf(run.controller.get()).getNextStartedActivity();
            assertEquals("https://cdn.appvendor.example/legal/vendor-eula-english.html", eula.getDataString());

            // Developer mode is turned on first, since Feature Version Submission is one of its
            // rows.
            hold(run, row(run, "App Version"));
            JSONObject accounts = new JSONObject(new String(Files.readAllBytes(new File(TestData.SAMPLE, "accounts.json").toPath())));
            // The login is the first email key in accounts.json together with its password value.
            String email = accounts.keys().next();
            List<Map<String, String>> reports = (List<Map<String, String>>) field(run.server, "versionReports");
            tapRow(run, "Feature Version Submission");
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.feature_username)).setText(email);
            ((EditText) d.findViewById(R.id.feature_password)).setText("wrong" + accounts.getString(email));
            d.findViewById(R.id.feature_submit).performClick();
            run.settle();
            // A wrong password keeps the dialog open and sends no version report.
            assertTrue(d.isShowing());
            assertTrue(reports.isEmpty());
            ((EditText) d.findViewById(R.id.feature_password)).setText(accounts.getString(email));
            d.findViewById(R.id.feature_submit).performClick();
            run.settle();
            assertFalse(d.isShowing());
            assertEquals(1, reports.size());
            // The accepted submit sends one report whose version is the installed package's
            // versionName.
            assertEquals(run.controller.get().getPackageManager().getPackageInfo(run.controller.get().getPackageName(), 0).versionName,
                    reports.get(0).get("version"));
        }
    }
}
