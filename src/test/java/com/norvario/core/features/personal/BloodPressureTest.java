/*
 * Robolectric tests cover the blood pressure log. Readings entered in the two fields are
 * classified into stages and listed newest first with a color box. They are shared as a CSV file
 * through a content provider, deleted in edit mode and kept across a restart. Spaces around the
 * numbers are accepted, and an empty field blocks logging. The static helpers enter a reading,
 * read the shown rows back, build the options menu and find a view inside a row.
 */
package com.norvario.core.features.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.blood_pressure_checker.BloodPressureFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class BloodPressureTest {

    static void log(AppRun run, String systolic, String diastolic) {
        ((EditText) run.root().findViewById(R.id.systolic_edit_text)).setText(systolic);
        ((EditText) run.root().findViewById(R.id.diastolic_edit_text)).setText(diastolic);
        // The button is found by the text of the personal_log_reading string, so a change to that
        // label needs no change here.
        run.click(run.controller.get().getString(R.string.personal_log_reading));
    }

    /** The rows of the log as shown: measure, date, time, stage. */
    static List<List<String>> readings(AppRun run) {
        // getChildCount counts only laid-out rows, so the result is what is on screen, in screen
        // order.
        RecyclerView list = run.root().findViewById(R.id.blood_log_recycler);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            for (int id : new int[]{R.id.mercury_measure, R.id.blood_date, R.id.blood_time, R.id.blood_rate})
                row.add(((TextView) row(run, i, id)).getText().toString());
            rows.add(row);
        }
        return rows;
    }

    static Menu menu(AppRun run) {
        // A blank menu taken from a PopupMenu is filled by the activity's onCreatePanelMenu, so
        // menu actions can be fired by id.
        Menu menu = new PopupMenu(run.controller.get(), run.root()).getMenu();
        run.controller.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    static View row(AppRun run, int i, int id) {
        return ((RecyclerView) run.root().findViewById(R.id.blood_log_recycler)).getChildAt(i).findViewById(id);
    }

    @Test
    public void readingsAreClassifiedLoggedNewestFirstSharedAndDeleted() throws Exception {
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", "bloodPressure")))) {
            ManifestActivity act = run.launch(null);
            assertTrue(run.top() instanceof BloodPressureFragment);
            // Today's date in MM/dd/yyyy form, as the date column and the CSV show it.
            String today = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date());
            log(run, "120", "80");
            // 120/80 brings no toast, while 185/90 must bring the crisis warning.
            assertEquals(0, ShadowToast.shownToastCount());
            log(run, "125", "70");
            log(run, "185", "90");
            assertTrue(ShadowToast.getTextOfLatestToast().contains("hypertensive crisis"));
            List<List<String>> rows = readings(run);
            // Rows are newest first, and the stage column may hold a newline, so 185/90 reads
            // "High\nCrisis".
            assertEquals(Arrays.asList("185/90 mmHg", "High\nCrisis", "125/70 mmHg", "Elevated", "120/80 mmHg", "Normal"),
                    Arrays.asList(rows.get(0).get(0), rows.get(0).get(3), rows.get(1).get(0), rows.get(1).get(3), rows.get(2).get(0), rows.get(2).get(3)));
            assertEquals(today, rows.get(0).get(1));
            // Rows 1 and 2 must tint their color box with the stage color in SRC_ATOP mode.
            assertEquals(new PorterDuffColorFilter(Color.parseColor("#ffec01"), PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) row(run, 1, R.id.rate_color_box)).getColorFilter());
            assertEquals(new PorterDuffColorFilter(Color.parseColor("#a6ce39"), PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) row(run, 2, R.id.rate_color_box)).getColorFilter());

            menu(run).performIdentifierAction(R.id.blood_menu_share, 0);
            // Share starts a chooser whose EXTRA_INTENT is the send intent.
            Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/csv", send.getType());
            Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The CSV is offered under the authority of the package name plus ".provider". The
            // test reads the file by the URI's last path segment from the external Documents
            // directory.
            assertEquals(act.getPackageName() + ".provider", csv.getAuthority());
            String[] lines;
            lines = new String(Files.readAllBytes(new File(act.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                    csv.getLastPathSegment()).toPath())).split("\n");
            assertEquals("Mercury Measure, Date, Time, Stage", lines[0]);
            // In the CSV the stage stays on one line, as "High Crisis", and the time column equals
            // the shown time.
            assertEquals("185/90 mmHg, " + today + ", " + rows.get(0).get(2) + ", High Crisis", lines[1]);
            // A header plus three readings gives four lines.
            assertEquals(4, lines.length);

            // Delete buttons stay hidden until the log_edit menu item switches the list into edit
            // mode.
            assertEquals(View.GONE, row(run, 0, R.id.delete_log_button).getVisibility());
            menu(run).performIdentifierAction(R.id.log_edit, 0);
            run.settle();
            row(run, 0, R.id.delete_log_button).performClick();
            run.settle();
            // Deleting row 0, the newest, must leave rows 1 and 2 unchanged and in order.
            assertEquals(rows.subList(1, 3), readings(run));

            // After a restart the same two rows must come back, so the deletion was stored.
            run.restart();
            assertEquals(rows.subList(1, 3), readings(run));
        }
    }

    @Test
    public void aReadingWithSpacesAroundItsNumbersIsLogged() throws Exception {
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", "bloodPressure")))) {
            run.launch(null);
            // " 95" and "60 " must log as 95/60 and be classified as Normal.
            log(run, " 95", "60 ");
            assertEquals(Arrays.asList("95/60 mmHg", "Normal"), Arrays.asList(readings(run).get(0).get(0), readings(run).get(0).get(3)));
        }
    }

    @Test
    public void aReadingWithAnEmptyFieldIsNotLogged() throws Exception {
        try (AppRun run = new AppRun(TestData.withMainManifest(m -> m.put("openToFeature", "bloodPressure")))) {
            run.launch(null);
            // An empty diastolic field must log nothing and leave the systolic text in its field.
            log(run, "130", "");
            assertTrue(readings(run).isEmpty());
            assertEquals("130", ((EditText) run.root().findViewById(R.id.systolic_edit_text)).getText().toString());
        }
    }
}
