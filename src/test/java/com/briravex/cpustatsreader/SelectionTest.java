/*
 * Opens the list, time-interval and two-integer selection screens and ListSelectionDialog straight
 * from their start intents, acts on their views and reads the result intent that back() returns.
 * Rows are clicked on views the adapter builds fresh, so each click goes through the adapter's
 * binding rather than a row on screen.
 */
package com.briravex.cpustatsreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.briravex.dialogs.ListSelectionDialog;

import java.util.Collections;

/** The selection screens' results in the modes no settings entry uses, and rows that a list rebinds. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
	private final Context iContext = RuntimeEnvironment.getApplication();
	private final String[] iDescriptions = { "A", "B", "C" };
	private final String[] iValues = { "a", "b", "c" };

	private static Intent back(Activity activity) {
		activity.onBackPressed();
		// A result code other than RESULT_OK fails here, before any extra is read.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	private static void tap(Activity activity, int... positions) {
		ListView list = activity.findViewById(R.id.list);
		for (int position : positions) list.getAdapter().getView(position, null, list).performClick();
	}

	@Test
	public void listSelectionMultiReturnsCheckedValuesInOrderAndSingleAlwaysAValue() {
		Intent multi = ListSelectionActivity.getStartIntent(null, iContext, "Title", true, "On", "Off", true, false, iDescriptions, iValues, new String[] { "b" });
		ListSelectionActivity activity = Robolectric.buildActivity(ListSelectionActivity.class, multi).setup().get();
		// Starting from the preselected "b", tapping c, b and a gives {a, c}, which is returned in
		// list order rather than tap order.
		tap(activity, 2, 1, 0);
		((Switch) activity.findViewById(R.id.checkbox)).performClick();
		// After the switch is clicked the checkbox value turns false, and this later tap on "a"
		// leaves the result at {a, c}.
		tap(activity, 0);
		Intent result = back(activity);
		assertArrayEquals(new String[] { "a", "c" }, result.getStringArrayExtra("selected-values"));
		assertFalse(result.getBooleanExtra("checkbox-value", true));

		// "z" isn't among the values, yet the single mode still returns one: the first, "a".
		Intent single = ListSelectionActivity.getStartIntent(null, iContext, "Title", iDescriptions, iValues, "z");
		result = back(Robolectric.buildActivity(ListSelectionActivity.class, single).setup().get());
		assertEquals("a", result.getStringExtra("selected-value"));
		assertTrue(result.getBooleanExtra("checkbox-value", false));
	}

	/** Binds each row onto a view that showed another item, as a scrolling list does. */
	private static void rebind(Activity activity) {
		ListView list = activity.findViewById(R.id.list);
		// Row 0 is bound onto a view first built for row 1, and row 1 onto one built for row 0.
		// The results show that each item kept its own preselection.
		list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
	}

	@Test
	public void listSelectionRowsBoundOntoReusedViewsKeepEachItemsState() {
		Intent multi = ListSelectionActivity.getStartIntent(null, iContext, "Title", iDescriptions, iValues, new String[] { "b" });
		ListSelectionActivity activity = Robolectric.buildActivity(ListSelectionActivity.class, multi).setup().get();
		rebind(activity);
		assertArrayEquals(new String[] { "b" }, back(activity).getStringArrayExtra("selected-values"));

		Intent single = ListSelectionActivity.getStartIntent(null, iContext, "Title", iDescriptions, iValues, "b");
		activity = Robolectric.buildActivity(ListSelectionActivity.class, single).setup().get();
		rebind(activity);
		assertEquals("b", back(activity).getStringExtra("selected-value"));
	}

	@Test
	public void listSelectionDialogCheckboxTapsUpdateAcceptAndDisabledRowsStayUnchecked() {
		Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
		// "a" starts selected, and "c", passed in the last array, is the row the test expects to
		// stay unchecked.
		ListSelectionDialog dialog = new ListSelectionDialog(owner, "Title", iDescriptions, iValues, new String[] { "a" }, new String[] { "c" });
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Accept", (DialogInterface.OnClickListener) null);
		dialog.show();
		ListView list = dialog.findViewById(R.id.list);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.check)).performClick();
		// Unchecking "a" through its checkbox empties the selection, and the accept button is then
		// disabled.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		list.getAdapter().getView(2, null, list).performClick();
		// Clicking row 2, "c", adds nothing, so the selection stays empty.
		assertEquals(Collections.emptyList(), dialog.getSelection());
	}

	@Test
	public void timeIntervalSelectionPreselectsTheRequestedUnitInAnyOrder() {
		// The units are listed out of order. The requested 60000 matches "Minutes", and backing
		// out returns it unchanged as "time-format".
		Intent intent = TimeIntervalSelectionActivity.getStartIntent(null, iContext, "Title", "Description", null, 1, 5, 60,
				new String[] { "Hours", "Seconds", "Minutes" }, new long[] { 3600000L, 1000L, 60000L }, 60000L);
		assertEquals(60000L, back(Robolectric.buildActivity(TimeIntervalSelectionActivity.class, intent).setup().get()).getLongExtra("time-format", 0));
	}

	@Test
	public void doubleIntegerSelectionWithTwoListsReturnsListedValues() {
		// The first list preselects 20. The second asks for 7, which isn't listed, so it shows its
		// first entry, 5, formatted with speed_mhz.
		Intent intent = DoubleIntegerSelectionActivity.getStartIntent(null, iContext, "Title", "Message", "First", new int[] { 10, 20, 30 }, 20, 0,
				null, new int[] { 5, 50, 500 }, 7, R.string.speed_mhz);
		DoubleIntegerSelectionActivity activity = Robolectric.buildActivity(DoubleIntegerSelectionActivity.class, intent).setup().get();
		assertEquals("20", ((TextView) activity.findViewById(R.id.integer_value)).getText().toString());
		assertEquals("5 MHz", ((TextView) activity.findViewById(R.id.second_integer_value)).getText().toString());
		SeekBar second = activity.findViewById(R.id.second_integer_selector);
		// Three listed values give a seek bar from 0 to 2; progress 2 picks 500.
		assertEquals(2, second.getMax());
		second.setProgress(2);
		assertEquals("500 MHz", ((TextView) activity.findViewById(R.id.second_integer_value)).getText().toString());
		Intent result = back(activity);
		assertEquals(20, result.getIntExtra("integer-value", 0));
		assertEquals(500, result.getIntExtra("second-integer-value", 0));
	}
}
