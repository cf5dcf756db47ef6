/*
 * Drives the emergency contacts screen through its dialogs under Robolectric, with the app
 * launched straight onto that feature. add() taps the floating button, picks a section in the "Add
 * an Item" list and hands off to save(), which fills the item dialog's inputs in tree order and
 * presses the positive button. option() long-presses a row and picks an entry of the options
 * dialog: the tests use 0 to edit and 1 to delete. all() joins the list's texts from before and
 * after a scroll so that whole lists can be compared, and restart() checks that items persist.
 * Every helper reads the latest dialog shown, so each step depends on the dialog that the step
 * before it opened.
 */
package com.norvario.core.features.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.emergency_info.EmergencyContactsFragment;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every test runs on a 411 by 1800 dp screen, so more of the list is laid out before any scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class EmergencyContactsTest {

    /** The section names of the "Add an Item" dialog, in InfoType order. */
    static final String[] TYPES = {"Family", "Medical", "Insurance", "Location", "Out of Town", "Important Numbers"};

    /**
     * The manifest's openToFeature is set to emergencyPlan, and the first test asserts that launch
     * then shows EmergencyContactsFragment on top.
     */
    static File data() throws Exception {
        return TestData.withMainManifest(m -> m.put("openToFeature", "emergencyPlan"));
    }

    /**
     * Each tap can replace the dialog on show, so callers fetch it again instead of keeping a
     * reference.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Walks depth-first and appends EditTexts in child order. save() and the edit test rely on
     * this order matching the dialog's field order: for a Medical item, index 1 is the phone
     * field.
     */
    static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Fills the item dialog's fields in order with values and saves. */
    static void save(AppRun run, String... values) {
        // Inputs beyond values.length are left as they are. Passing more values than there are
        // inputs throws IndexOutOfBoundsException at inputs.get.
        List<EditText> inputs = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), inputs);
        for (int i = 0; i < values.length; i++) inputs.get(i).setText(values[i]);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the save click, so the list reflects the saved item
        // before callers read texts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * type is both the clicked position in the section list and the index into TYPES. For example,
     * type 1 opens "Medical" and fills its name and then its phone.
     */
    static void add(AppRun run, int type, String... values) {
        run.root().findViewById(R.id.emergency_info_fab).performClick();
        dialog().getListView().performItemClick(null, type, type);
        // The dialog title is checked before any field is filled, which confirms that the chosen
        // position opened the expected section.
        assertEquals(TYPES[type], ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        save(run, values);
    }

    /** Long-presses the row showing text and picks an option of the "Item Options" dialog. */
    static void option(AppRun run, String text, int option) {
        RecyclerView list = run.root().findViewById(R.id.emergency_list);
        // Only rows currently attached to the RecyclerView are searched, so the target row must be
        // on screen. Every matching row gets a long press.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.emergency_contact_title);
            if (name != null && name.getText().toString().equals(text)) row.performLongClick();
        }
        // Clicks the option by position in the latest dialog, which is expected to be the options
        // dialog opened by the long press.
        dialog().getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the list from its first row, then of its last rows scrolled into view, without repeats. */
    static List<String> all(AppRun run) {
        // A copy is taken because subList below returns a view of its list. If "Family" is absent,
        // indexOf returns -1 and subList throws.
        List<String> texts = new ArrayList<>(run.texts());
        texts = texts.subList(texts.indexOf("Family"), texts.size());
        RecyclerView list = run.root().findViewById(R.id.emergency_list);
        // Scrolls to the adapter's last position to lay out the rows that the tall screen still
        // could not show.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run.settle();
        List<String> end = run.texts();
        List<String> out = new ArrayList<>(texts);
        // Appends only the texts that follow the first pass's last text in the scrolled texts. For
        // example, if the first pass ends at "Location entry" and the scrolled texts are [...,
        // "Location entry", "Important Numbers", "Important Numbers entry"], the last two are
        // added. indexOf takes the first match if that text appears twice.
        out.addAll(end.subList(end.indexOf(texts.get(texts.size() - 1)) + 1, end.size()));
        return out;
    }

    @Test
    public void itemsOfEachTypeAreListedUnderTheirHeadersAndKeptAcrossRestarts() throws Exception {
        try (AppRun run = new AppRun(data())) {
            run.launch(null);
            assertTrue(run.top() instanceof EmergencyContactsFragment);
            // Before any item is added, the empty list shows the personal_no_info string.
            assertTrue(run.texts().contains(run.controller.get().getString(R.string.personal_no_info)));
            // The Family item takes four fields, shown below as the name and then "Relation:",
            // "Birthday:" and "Phone:" lines. Every other section gets one value.
            add(run, 0, "Ann Lee", "Sister", "01/02/1980", "555-0111");
            for (int t = 1; t < TYPES.length; t++) add(run, t, TYPES[t] + " entry");
            // Items are added in TYPES order, yet the expected list has "Out of Town" before
            // "Location". Section order therefore comes from the screen, not from the order of
            // adding.
            List<String> expected = Arrays.asList("Family", "Ann Lee", "Relation: Sister", "Birthday: 01/02/1980",
                    "Phone: 555-0111", "Medical", "Medical entry", "Insurance", "Insurance entry", "Out of Town",
                    "Out of Town entry", "Location", "Location entry", "Important Numbers", "Important Numbers entry");
            assertEquals(expected, all(run));

            // The identical list after restart shows that every section and field was stored.
            run.restart();
            assertEquals(expected, all(run));
        }
    }

    @Test
    public void anEditSavedAfterTheAppWasLeftAndResumedReplacesTheItem() throws Exception {
        try (AppRun run = new AppRun(data())) {
            run.launch(null);
            add(run, 1, "Dr Gray", "555-0122");
            option(run, "Dr Gray", 0);
            // Pauses and resumes the activity while the edit dialog is open, then saves through
            // that same dialog.
            run.controller.pause().resume();
            run.settle();
            save(run, "Dr Grey");
            run.restart();
            assertTrue(run.texts().containsAll(Arrays.asList("Medical", "Dr Grey", "Phone: 555-0122")));
            // The old name must be gone after restart, so the saved edit replaced the item instead
            // of adding a second one.
            assertFalse(run.texts().contains("Dr Gray"));
        }
    }

    @Test
    public void longPressEditsAnItemInItsOwnSectionAndDeletesIt() throws Exception {
        try (AppRun run = new AppRun(data())) {
            run.launch(null);
            add(run, 0, "Ann Lee");
            add(run, 1, "Dr Gray", "555-0122");
            option(run, "Dr Gray", 0);
            List<EditText> inputs = new ArrayList<>();
            collect(dialog().getWindow().getDecorView(), inputs);
            // The edit dialog opens pre-filled, with the stored phone in its second input.
            assertEquals("555-0122", inputs.get(1).getText().toString());
            save(run, "Dr Grey");
            List<String> texts = run.texts();
            // The five texts from "Family" onward show that the edited item stayed under its own
            // "Medical" header.
            assertEquals(Arrays.asList("Family", "Ann Lee", "Medical", "Dr Grey", "Phone: 555-0122"),
                    texts.subList(texts.indexOf("Family"), texts.indexOf("Family") + 5));

            option(run, "Dr Grey", 1);
            texts = run.texts();
            // Deleting the only Medical item also removes the "Medical" header, while the Family
            // item stays.
            assertFalse(texts.contains("Medical"));
            assertFalse(texts.contains("Dr Grey"));
            assertTrue(texts.contains("Ann Lee"));
        }
    }
}
