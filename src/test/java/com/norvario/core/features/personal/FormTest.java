/*
 * Tests the form feature against the sample "contact" definition. form() reads the definition from
 * the sample data, inputs() collects the EditTexts and Spinners of the visible page, tap() clicks
 * a view and settles, and submissions() reads back over HTTP what the test server stored for a
 * form. The first test walks every section in definition order, filling field f into input f, and
 * compares the stored submission with what it entered. The other tests cover required-field errors
 * that block paging and sending, and a blog entry's send action opening the form with a field
 * filled in.
 */
package com.norvario.core.features.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvario.core.R;
import com.norvario.core.features.form.FormFragment;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class FormTest {

    /**
     * Reads forms/<id>.json under TestData.SAMPLE as the form definition that the screen is
     * expected to render.
     */
    static JSONObject form(String id) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(TestData.SAMPLE, "forms/" + id + ".json").toPath())));
    }

    static JSONArray submissions(AppRun run, String id) throws Exception {
        // Fetches <server url>/forms-api.example/dev/forms/<id>/submissions from the run's server
        // and returns the response's "data" array. The tests expect a length of 0 before submit
        // and 1 after.
        try (InputStream in = new URL(run.server.url() + "/forms-api.example/dev/forms/" + id + "/submissions").openStream()) {
            return new JSONObject(new String(in.readAllBytes())).getJSONArray("data");
        }
    }

    /** The inputs of the page on show, in order. */
    static List<View> inputs(AppRun run) {
        // Only direct children of each visible page are taken, so an input nested in another
        // layout would be missed. Index f in the result is expected to match field f of that
        // section's definition.
        ViewGroup sections = run.root().findViewById(R.id.form_sections);
        List<View> out = new ArrayList<>();
        for (int p = 0; p < sections.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) sections.getChildAt(p);
            if (page.getVisibility() != View.VISIBLE) continue;
            for (int i = 0; i < page.getChildCount(); i++)
                if (page.getChildAt(i) instanceof EditText || page.getChildAt(i) instanceof Spinner) out.add(page.getChildAt(i));
        }
        return out;
    }

    static void tap(AppRun run, int id) {
        run.root().findViewById(id).performClick();
        // Settles after every click so that page changes and network replies are done before the
        // next assertion.
        run.settle();
    }

    @Test
    public void aFilledFormPagesOnAndIsSubmittedToTheServer() throws Exception {
        JSONObject form = form("contact");
        JSONArray sections = form.getJSONArray("sections");
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", "form")))) {
            run.launch(null);
            assertTrue(run.top() instanceof FormFragment);
            List<String> texts = run.texts();
            assertTrue(texts.contains(sections.getJSONObject(0).getString("title")));
            // At launch only the first section is shown, and the second section's title is not yet
            // among the texts.
            assertFalse(texts.contains(sections.getJSONObject(1).getString("title")));
            JSONObject sent = new JSONObject();
            for (int s = 0; s < sections.length(); s++) {
                JSONArray fields = sections.getJSONObject(s).getJSONArray("fields");
                assertTrue(run.texts().contains(sections.getJSONObject(s).getString("title")));
                List<View> inputs = inputs(run);
                for (int f = 0; f < fields.length(); f++) {
                    JSONObject field = fields.getJSONObject(f);
                    // A Spinner gets position 1, and the expected value is options[1]. An EditText
                    // gets "<field title> value". Both go into sent under the field id.
                    if (inputs.get(f) instanceof Spinner) {
                        ((Spinner) inputs.get(f)).setSelection(1);
                        sent.put(field.getString("id"), field.getJSONArray("options").getString(1));
                    } else {
                        ((EditText) inputs.get(f)).setText(field.getString("title") + " value");
                        sent.put(field.getString("id"), field.getString("title") + " value");
                    }
                }
                // On the first page, next then back checks that the "name" value survives paging.
                // Next is then tapped again to continue.
                if (s == 0) {
                    tap(run, R.id.form_next1);
                    tap(run, R.id.form_back1);
                    assertEquals(sent.getString("name"), ((EditText) inputs(run).get(0)).getText().toString());
                    tap(run, R.id.form_next1);
                }
            }
            // Nothing is stored before submit. Afterwards there is exactly one record, and every
            // key in sent must match it.
            assertEquals(0, submissions(run, "contact").length());
            tap(run, R.id.form_submit);
            JSONArray stored = submissions(run, "contact");
            assertEquals(1, stored.length());
            for (java.util.Iterator<String> k = sent.keys(); k.hasNext(); ) {
                String key = k.next();
                assertEquals(sent.getString(key), stored.getJSONObject(0).getString(key));
            }
            assertTrue(run.texts().contains(form.getString("successMessage")));
            // After a successful submit the success message shows and the submit spinner is GONE.
            assertEquals(View.GONE, run.root().findViewById(R.id.form_submit_loading).getVisibility());
        }
    }

    @Test
    public void anEmptyRequiredFieldKeepsThePageAndSendsNothing() throws Exception {
        JSONObject form = form("contact");
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", "form")))) {
            run.launch(null);
            ((EditText) inputs(run).get(0)).setText("Ann");
            tap(run, R.id.form_next1);
            // Next stays on page one. Only the empty field gets the "Required" error, and the
            // filled one has none.
            assertEquals("Required", String.valueOf(((EditText) inputs(run).get(1)).getError()));
            assertNull(((EditText) inputs(run).get(0)).getError());
            assertTrue(run.texts().contains(form.getJSONArray("sections").getJSONObject(0).getString("title")));
            ((EditText) inputs(run).get(1)).setText("ann@example.com");
            tap(run, R.id.form_next1);
            // With page one complete, next moves on. Submitting the untouched second page is
            // expected to flag its second input and store nothing.
            tap(run, R.id.form_submit);
            assertTrue(((EditText) inputs(run).get(1)).getError() != null);
            assertEquals(0, submissions(run, "contact").length());
        }
    }

    @Test
    public void aBlogEntrysSendOpensTheFormFilledWithItsTitle() throws Exception {
        // The title of the first entry in the sample blog_news.json is both the text clicked and
        // the value expected in the form.
        String entry = new JSONArray(new String(Files.readAllBytes(new File(TestData.SAMPLE,
                "cdn.appvendor.example/apps/norvario-demo/public/blog_news.json").toPath()))).getJSONObject(0).getString("title");
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> {
            m.put("openToFeature", "blog");
            // formDetailID names the form that the send action opens, and formAutofillFieldID is
            // the field that receives the entry title (here "name", the first input).
            m.getJSONObject("features").getJSONObject("blog").put("formDetailID", "contact").put("formAutofillFieldID", "name");
        }))) {
            run.launch(null);
            run.click(entry);
            // A PopupMenu gives an empty Menu for the activity's onCreatePanelMenu to fill, so the
            // send item can be triggered by its id without a toolbar.
            android.view.Menu menu = new android.widget.PopupMenu(run.controller.get(), run.root()).getMenu();
            run.controller.get().onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
            menu.performIdentifierAction(R.id.menu_send, 0);
            run.settle();
            assertTrue(run.top() instanceof FormFragment);
            assertEquals(entry, ((EditText) inputs(run).get(0)).getText().toString());
        }
    }
}
