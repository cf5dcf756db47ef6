/*
 * Robolectric tests cover the contacts features. They check the contacts list and a contact's page
 * with its call, mail, web, map, save and share actions. They also check a contact feed that fails
 * to load, the 911 alert subtype, and a social media item that leads to the contacts list.
 * Expected values come from the sample JSON feeds read by feed(). FeedGeocoder answers address
 * lookups with coordinates that learnPlaces copied from a feed. The map and menu helpers fetch the
 * contact's GoogleMap and build the options menu, so tests can compare markers and fire menu
 * actions.
 */
package com.norvario.core.features.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.norvario.core.R;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.contacts.SingleContactFragment;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp", shadows = ContactsTest.FeedGeocoder.class)
public class ContactsTest {

    /** Answers the synchronous geocoder from the places of the contacts feed (the real one waits on a service). */
    @Implements(Geocoder.class)
    public static class FeedGeocoder {
        /**
         * The map is static, so entries added by learnPlaces stay for later lookups in the same
         * class loader. Keys are address strings and must match exactly.
         */
        static final Map<String, Address> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<>();
            if (places.containsKey(name)) out.add(places.get(name));
            return out;
        }
    }

    static JSONArray feed(String name) throws Exception {
        // Reads a public sample feed by its file name without the extension, parsed as a top-level
        // JSON array.
        return new JSONArray(new String(Files.readAllBytes(new File(TestData.SAMPLE,
                "cdn.appvendor.example/apps/norvario-demo/public/" + name + ".json").toPath())));
    }

    static void learnPlaces(JSONArray contacts) throws Exception {
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject c = contacts.getJSONObject(i);
            // Entries without a latitude are skipped. An entry with a latitude must also have a
            // longitude and an address, or getDouble or getString throws.
            if (!c.has("latitude")) continue;
            Address a = new Address(Locale.US);
            a.setLatitude(c.getDouble("latitude"));
            a.setLongitude(c.getDouble("longitude"));
            FeedGeocoder.places.put(c.getString("address"), a);
        }
    }

    static GoogleMap map(AppRun run) {
        // A one-element array lets the callback store the map, since a lambda cannot assign a
        // local variable. settle lets the callback run, and the method returns null if it never
        // ran.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) run.root().findViewById(R.id.contactMapView)).getMapAsync(m -> map[0] = m);
        run.settle();
        return map[0];
    }

    static Menu menu(AppRun run) {
        Menu menu = new PopupMenu(run.controller.get(), run.root()).getMenu();
        run.controller.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void contactsListOpensTheContactWithItsActions() throws Exception {
        JSONArray list = feed("contacts");
        JSONObject row = list.getJSONObject(0);
        JSONObject c = feed(row.getString("feed").replaceAll(".*/|\\.json", "")).getJSONObject(0);
        // Places are learned before launch so the contact's address can be resolved while its page
        // loads.
        learnPlaces(list);
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", "contacts")))) {
            Activity act = run.launch(null);
            assertTrue(run.top() instanceof ContactsFragment);
            List<String> texts = run.texts();
            for (int i = 0; i < list.length(); i++) {
                assertTrue(texts.contains(list.getJSONObject(i).getString("title")));
                assertTrue(texts.contains(list.getJSONObject(i).getString("job")));
            }
            run.click(row.getString("title"));
            assertTrue(run.top() instanceof SingleContactFragment);
            texts = run.texts();
            for (String k : new String[]{"title", "job", "description", "address", "website", "email", "phone"})
                assertTrue(k, texts.contains(c.getString(k)));
            assertTrue(texts.contains("Fax: " + c.getString("fax")));
            LatLng at = map(run).getMarkers().get(0).getPosition();
            // The marker must match the feed's coordinates within 1e-6 degrees.
            assertEquals(c.getDouble("latitude"), at.latitude, 1e-6);
            assertEquals(c.getDouble("longitude"), at.longitude, 1e-6);

            run.click(c.getString("phone"));
            // Each click starts one activity, read in turn: a tel: URI, a SENDTO mail with the
            // address in EXTRA_EMAIL, the website as data, and a geo:0,0 search with the
            // URI-encoded address.
            assertEquals("tel:" + c.getString("phone"), shadowOf(act).getNextStartedActivity().getDataString());
            run.click(c.getString("email"));
            Intent mail = shadowOf(act).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals(c.getString("email"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            run.click(c.getString("website"));
            assertEquals(c.getString("website"), shadowOf(act).getNextStartedActivity().getDataString());
            run.click(c.getString("address"));
            assertEquals("geo:0,0?q=" + android.net.Uri.encode(c.getString("address")),
                    shadowOf(act).getNextStartedActivity().getDataString());

            Menu menu = menu(run);
            // Save starts the contacts insert intent carrying the name and phone. Share starts a
            // chooser whose EXTRA_INTENT text holds the email.
            menu.performIdentifierAction(R.id.menu_single_contacts_save, 0);
            Intent save = shadowOf(act).getNextStartedActivity();
            assertEquals(ContactsContract.Intents.Insert.ACTION, save.getAction());
            assertEquals(c.getString("title"), save.getStringExtra(ContactsContract.Intents.Insert.NAME));
            assertEquals(c.getString("phone"), save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
            menu.performIdentifierAction(R.id.menu_single_contacts_share, 0);
            Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(c.getString("email")));
        }
    }

    @Test
    public void saveAndShareDoNothingWhenTheContactCouldNotBeLoaded() throws Exception {
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> {
            m.put("openToFeature", "contact");
            // Pointing the contact feed at a file that does not exist makes the load fail, so the
            // retry prompt appears.
            m.getJSONObject("features").getJSONObject("contact").put("url", "https://cdn.appvendor.example/apps/norvario-demo/public/missing.json");
        }))) {
            Activity act = run.launch(null);
            assertTrue(run.texts().contains("There was an error loading the content. Would you like to retry?"));
            // Activities started during launch are cleared, so the null check below covers only
            // the two menu actions.
            shadowOf(act).clearNextStartedActivities();
            Menu menu = menu(run);
            menu.performIdentifierAction(R.id.menu_single_contacts_save, 0);
            menu.performIdentifierAction(R.id.menu_single_contacts_share, 0);
            assertNull(shadowOf(act).getNextStartedActivity());
        }
    }

    @Test
    public void singleLocationWith911AlertAndAnAddressTheGeocoderDoesNotKnow() throws Exception {
        JSONObject c = feed("contact_clerk").getJSONObject(0);
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> {
            m.put("openToFeature", "contact");
            // Adding the 911popup subtype brings up the alert at launch, before the contact's page
            // is checked.
            m.getJSONObject("features").getJSONObject("contact").getJSONArray("subtypes").put("911popup");
        }))) {
            Activity act = run.launch(null);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("In case of an emergency please call 911.",
                    ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run.settle();
            // The alert's positive button dials 911.
            assertEquals("tel:911", shadowOf(act).getNextStartedActivity().getDataString());
            List<String> texts = run.texts();
            assertTrue(texts.contains(c.getString("title")));
            assertTrue(texts.contains(c.getString("address")));
            // No places are learned in this test, and the map must show no marker.
            assertTrue(map(run).getMarkers().isEmpty());
        }
    }

    @Test
    public void socialMediaContactsItemOpensTheContactsList() throws Exception {
        JSONArray list = feed("contacts");
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> {
            // The social item takes slot 0 of build.one. It is a type "3" feature that reuses the
            // contacts feed URL and has a single "contacts" subtype.
            m.getJSONObject("build").getJSONArray("one").put(0, "social");
            m.getJSONObject("features").put("social", new JSONObject().put("title", "Follow Us").put("type", "3")
                    .put("url", TestData.mainManifest().getJSONObject("features").getJSONObject("contacts").getString("url"))
                    .put("subtypes", new JSONArray().put("contacts")));
        }))) {
            run.launch(null);
            run.click("Follow Us");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Clicking position 0 picks the first entry of the dialog's list, which must open
            // ContactsFragment showing the feed's first title.
            dialog.getListView().performItemClick(null, 0, 0);
            run.settle();
            assertTrue(run.top() instanceof ContactsFragment);
            assertTrue(run.texts().contains(list.getJSONObject(0).getString("title")));
        }
    }
}
