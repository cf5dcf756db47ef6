/*
 * Builds the app's alert, list, view and form dialogs on AlertDialog.Builder and sends each one
 * through show(), which keeps a record of it so it can be closed later. Each factory method
 * decides whether its dialog becomes currentDialog: plain alerts don't, while list, view and form
 * dialogs do. The emergency-info flow pairs createInitialInfoContactDialog, which picks an
 * InfoType, with createInfoContactItemDialog, which builds a form from TYPE_FIELDS and writes the
 * answers back through the private get and set switches.
 */
package com.norvario.core.dialog;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.InfoItem;
import com.norvario.core.models.enums.InfoType;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialogs. currentDialog is the last list or view dialog shown (alerts are not counted),
 * which dismiss() closes; dismissAll() closes every dialog still open.
 */
public class OCVDialog
{
	public static Dialog currentDialog;

	/**
	 * Holds the dialogs shown through show(). Entries for dialogs that have since closed are
	 * removed only on the next show() or by dismissAll().
	 */
	private static final List<Dialog> open = new ArrayList<>();

	/**
	 * Shows the dialog at once, so callers get it back already visible. The current flag says
	 * whether it replaces currentDialog.
	 */
	private static Dialog show(AlertDialog.Builder builder, boolean current)
	{
		Dialog dialog = builder.show();
		// Pruning before adding stops the list from growing with dialogs the user already closed,
		// which dismissAll would otherwise dismiss a second time.
		open.removeIf(d -> !d.isShowing());
		open.add(dialog);
		if (current)
			currentDialog = dialog;
		return dialog;
	}

	public static void dismiss()
	{
		// currentDialog stays set after closing, so a second call dismisses the same dialog again
		// rather than an older one.
		if (currentDialog != null)
			currentDialog.dismiss();
	}

	public static void dismissAll()
	{
		for (Dialog dialog : open)
			dialog.dismiss();
		// Clearing after the loop, not inside it, avoids changing the list while iterating over
		// it.
		open.clear();
	}

	/* Alerts */

	public static void createAlertDialog(CoordinatorActivity act, String message)
	{
		// A null listener on OK just closes the alert.
		show(new AlertDialog.Builder(act).setMessage(message).setPositiveButton("OK", null), false);
	}

	public static void createAlertDialog(CoordinatorActivity act, String message, Delegate onConfirm)
	{
		createAlertDialog(act, message, "OK", "Cancel", onConfirm);
	}

	public static void createAlertDialog(CoordinatorActivity act, String message, String positive, String negative, Delegate onConfirm)
	{
		// onConfirm runs only on the positive button; the negative button closes the alert with no
		// callback.
		show(new AlertDialog.Builder(act).setMessage(message)
				.setPositiveButton(positive, (d, which) -> onConfirm.execute())
				.setNegativeButton(negative, null), false);
	}

	/* Dialogs */

	public static void createDialog(CoordinatorActivity act, String title, View view)
	{
		show(new AlertDialog.Builder(act).setTitle(title).setView(view), true);
	}

	/**
	 * A list of choices titled by the "title" argument.
	 */
	public static void createDialog(CoordinatorActivity act, OCVArgs args, DialogItem... items)
	{
		String[] titles = new String[items.length];
		for (int i = 0; i < items.length; i++)
			titles[i] = items[i].title;
		// which is the tapped row's index, the same position in titles and items, so tapping the
		// third title runs items[2].
		show(new AlertDialog.Builder(act).setTitle((String) args.get("title"))
				.setItems(titles, (d, which) -> items[which].action.run()), true);
	}

	/**
	 * One choice per social network in "subtypes", each opening "feed" there.
	 */
	public static void createSocialMediaDialog(CoordinatorActivity act, OCVArgs args)
	{
		String title = (String) args.get("title");
		// This is an unchecked cast: "subtypes" must hold strings, in the order the choices are
		// shown.
		List<String> subtypes = (List<String>) args.get("subtypes");
		DialogItem[] items = new DialogItem[subtypes.size()];
		for (int i = 0; i < items.length; i++)
		{
			String type = subtypes.get(i);
			// Upper-cases the first letter for the label, so "twitter" shows as "Twitter", which
			// needs every subtype to have at least one character. The feed is read from args when
			// a choice is tapped, not when the dialog is built.
			items[i] = new DialogItem(type.substring(0, 1).toUpperCase() + type.substring(1),
					() -> new SocialMediaDelegate(act, type, title, (String) args.get("feed")).execute());
		}
		createDialog(act, args, items);
	}

	public static void createOffenderOverlayDialog(String signupURL, CoordinatorActivity act)
	{
		// Sign Up hands the URL to the activity's transaction coordinator; Close only dismisses.
		show(new AlertDialog.Builder(act).setTitle("Offender Alerts")
				.setMessage("Sign up to be told when a registered offender moves near an address you choose.")
				.setPositiveButton("Sign Up", (d, which) -> act.transactionCoordinator.openLink(signupURL))
				.setNegativeButton("Close", null), true);
	}

	/* Emergency info */

	private static final String[] TYPE_NAMES = {"Family", "Medical", "Insurance", "Location", "Out of Town", "Important Numbers"};

	/**
	 * These field names are indexed by the numbers in TYPE_FIELDS and by the cases of get and set.
	 * Indexes 4 and 5 are the two phone fields.
	 */
	private static final String[] FIELDS = {"Name", "Relation", "Birthday", "Address", "Phone", "Home Phone",
			"Medical Info", "Description", "Policy Number"};

	/**
	 * The fields (indexes into FIELDS) each type of item asks for.
	 */
	private static final int[][] TYPE_FIELDS = {
			{0, 1, 2, 4, 5, 6},
			{0, 4, 3, 7},
			{0, 8, 4, 7},
			{0, 3, 4, 7},
			{0, 1, 3, 4, 5},
			{0, 4, 7}};

	public static void createInitialInfoContactDialog(CoordinatorActivity act, ReturnDelegate<InfoType> delegate)
	{
		// The tapped row's index is used as an InfoType ordinal, so TYPE_NAMES must list the types
		// in InfoType's declaration order.
		show(new AlertDialog.Builder(act).setTitle("Add an Item")
				.setItems(TYPE_NAMES, (d, which) -> delegate.receive(InfoType.values()[which])), true);
	}

	public static void createInfoContactItemDialog(CoordinatorActivity act, ReturnDelegate<InfoItem> delegate, InfoType type)
	{
		// A null item opens an empty form that creates a new InfoItem on Save.
		createInfoContactItemDialog(act, delegate, type, null);
	}

	/**
	 * A form for an item of the given type, filled from item when editing; Save hands the item on.
	 */
	public static void createInfoContactItemDialog(CoordinatorActivity act, ReturnDelegate<InfoItem> delegate, InfoType type, InfoItem item)
	{
		// Row type.ordinal() of TYPE_FIELDS picks the inputs. For row 2, {0, 8, 4, 7}, the form
		// asks for Name, Policy Number, Phone and Description, in that order.
		int[] fields = TYPE_FIELDS[type.ordinal()];
		LinearLayout form = new LinearLayout(act);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(act.getDP(20), act.getDP(8), act.getDP(20), 0);
		// inputs[i] belongs to fields[i]; Save relies on this pairing to pass each value to the
		// right setter.
		EditText[] inputs = new EditText[fields.length];
		for (int i = 0; i < fields.length; i++)
		{
			inputs[i] = new EditText(act);
			inputs[i].setHint(FIELDS[fields[i]]);
			// Field numbers 4 and 5 (Phone, Home Phone) get the phone keypad; all others get plain
			// text.
			inputs[i].setInputType(fields[i] == 4 || fields[i] == 5 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
			if (item != null)
				inputs[i].setText(get(item, fields[i]));
			form.addView(inputs[i]);
		}
		// The ScrollView keeps the longer forms, such as Family with six inputs, reachable on
		// small screens.
		ScrollView scroll = new ScrollView(act);
		scroll.addView(form);
		show(new AlertDialog.Builder(act).setTitle(TYPE_NAMES[type.ordinal()]).setView(scroll)
				.setPositiveButton("Save", (d, which) -> {
					// When editing, the passed item is changed in place and handed back, so the
					// caller receives the same object. Otherwise a fresh InfoItem is filled.
					InfoItem result = item != null ? item : new InfoItem();
					result.setItemType(type);
					for (int i = 0; i < fields.length; i++)
						set(result, fields[i], inputs[i].getText().toString());
					delegate.receive(result);
				})
				.setNegativeButton("Cancel", null), true);
	}

	private static String get(InfoItem item, int field)
	{
		// Any number outside 0 to 7 falls to the default, which reads the policy number (field 8).
		switch (field)
		{
			case 0: return item.getTitle();
			case 1: return item.getType();
			case 2: return item.getBirthday();
			case 3: return item.getAddress();
			case 4: return item.getPhone();
			case 5: return item.getHomePhone();
			case 6: return item.getMedInfo();
			case 7: return item.getDescription();
			default: return item.getPolicyNo();
		}
	}

	private static void set(InfoItem item, int field, String value)
	{
		// Mirrors get case for case, so a field read into the form is written back to the same
		// property.
		switch (field)
		{
			case 0: item.setTitle(value); break;
			case 1: item.setType(value); break;
			case 2: item.setBirthday(value); break;
			case 3: item.setAddress(value); break;
			case 4: item.setPhone(value); break;
			case 5: item.setHomePhone(value); break;
			case 6: item.setMedInfo(value); break;
			case 7: item.setDescription(value); break;
			default: item.setPolicyNo(value);
		}
	}
}
