/*
 * Shows a list of described values for single or multiple choice, and the on/off switch from
 * SwitchSelectionActivity can grey the whole list out. The launch intent carries parallel arrays
 * of descriptions and values, a multiselect flag, and the preselected value or values. initialize
 * turns each pair into an item that keeps its own checked flag and adds it to a private adapter,
 * which holds the mode and enabled state that every row reads. Taps and button changes update the
 * item flags, getResult gathers the checked values, and the switch callback enables or disables
 * the adapter so it redraws.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briravex.utilities.EnhancedArrayAdapter;
import com.briravex.utilities.EnhancedListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSelectionActivity extends SwitchSelectionActivity {
	public static final String EXTRA_SWITCH_VALUE = "checkbox-value";
	public static final String EXTRA_DESCRIPTIONS = "descriptions";
	public static final String EXTRA_VALUES = "values";
	public static final String EXTRA_IS_MULTISELECT = "multiselect";
	public static final String EXTRA_SELECTED_VALUES = "selected-values";
	public static final String EXTRA_SELECTED_VALUE = "selected-value";

	/**
	 * One list entry. Its checked flag, not the row's widgets, holds the state, and initializeView
	 * rebuilds a row from it each time the row is shown.
	 */
	private class ListSelectionActivityItem extends EnhancedListItem implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		private final String iDescription, iValue;
		private boolean iChecked;
		
		ListSelectionActivityItem(EnhancedArrayAdapter adapter, String description, String value, boolean checked) {
			super(adapter);
			iDescription = description;
			iValue = value;
			iChecked = checked;
		}
		
		public int getLayout() {
			return R.layout.list_selection_item;
		}
		
		/**
		 * The listener is detached before setChecked, so pushing this item's state onto a reused row
		 * calls back neither into it nor into the row's previous item.
		 */
		private void getMultiSelectView(View view, boolean enabled) {
			view.findViewById(R.id.radio).setVisibility(View.GONE);
			((CheckBox) view.findViewById(R.id.check)).setVisibility(View.VISIBLE);
			((CheckBox) view.findViewById(R.id.check)).setEnabled(enabled);
			((CheckBox) view.findViewById(R.id.check)).setOnCheckedChangeListener(null);
			((CheckBox) view.findViewById(R.id.check)).setChecked(iChecked);
			((CheckBox) view.findViewById(R.id.check)).setOnCheckedChangeListener(this);
		}
		
		/**
		 * Radio button twin of getMultiSelectView, with the same detach, set, reattach order for
		 * the listener.
		 */
		private void getSingleSelectView(View view, boolean enabled) {
			view.findViewById(R.id.check).setVisibility(View.GONE);
			((RadioButton) view.findViewById(R.id.radio)).setVisibility(View.VISIBLE);
			((RadioButton) view.findViewById(R.id.radio)).setEnabled(enabled);
			((RadioButton) view.findViewById(R.id.radio)).setOnCheckedChangeListener(null);
			((RadioButton) view.findViewById(R.id.radio)).setChecked(iChecked);
			((RadioButton) view.findViewById(R.id.radio)).setOnCheckedChangeListener(this);
		}
		
		/**
		 * Reads the shared enabled flag so a disabled list greys the description and button, and
		 * makes the whole row clickable through onClick.
		 */
		public void initializeView(Context context, View view, int position) {
			boolean enabled = ((ListSelectionActivityAdapter) iAdapter).isEnabled();
			((TextView) view.findViewById(R.id.description)).setText(iDescription);
			((TextView) view.findViewById(R.id.description)).setEnabled(enabled);
			if (((ListSelectionActivityAdapter) iAdapter).isMultiSelect()) {
				getMultiSelectView(view, enabled);
			} else {
				getSingleSelectView(view, enabled);
			}
			view.setOnClickListener(this);
		}
		
		public String getValue() {
			return iValue;
		}
		
		public boolean isChecked() {
			return iChecked;
		}
		
		/**
		 * Flips only the flag; callers follow it with notifyDataSetChanged so the rows redraw.
		 */
		public void swapChecked() {
			iChecked = !iChecked;
		}
		
		/**
		 * In single-select, a radio turning on goes through onClick, which unchecks the previously
		 * chosen item. In multi-select, the flag just follows the check box, which already shows
		 * the new state.
		 */
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			if ((!((ListSelectionActivityAdapter) iAdapter).isMultiSelect()) && checked) {
				onClick(button);
			} else {
				iChecked = checked;
			}
		}

		/**
		 * Multi-select toggles the item. In single-select, tapping the item that is already chosen
		 * does nothing. Otherwise the first checked item is cleared, and the loop stops there
		 * because at most one is expected. Example: with A checked, tapping C leaves only C
		 * checked.
		 */
		@Override
		public void onClick(View view) {
			// Greyed-out rows keep their state, as their buttons do.
			if (!((ListSelectionActivityAdapter) iAdapter).isEnabled()) return;
			if (((ListSelectionActivityAdapter) iAdapter).isMultiSelect()) {
				swapChecked();
				notifyDataSetChanged();
			} else if (! iChecked) {
				int count = iAdapter.getCount();
				for (int i=0; i<count; i++) {
					ListSelectionActivityItem other_item = (ListSelectionActivityItem) iAdapter.getItem(i);
					if (other_item.isChecked()) {
						other_item.swapChecked();
						break;
					}
				}
				swapChecked();
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Holds the mode and enabled flag shared by all items; each item casts its adapter to this
	 * type to read them.
	 */
	private class ListSelectionActivityAdapter extends EnhancedArrayAdapter {
		private final boolean iMultiSelect; 
		private boolean iEnabled;
		
		ListSelectionActivityAdapter(Context context, boolean multi_select) {
			super(context, new int[] { R.layout.list_selection_item });
			iEnabled = true;
			iMultiSelect = multi_select;
		}
		
		/**
		 * Collects the values of checked items in list order; the list is empty when nothing is
		 * checked.
		 */
		public List<String> getSelection() {
			List<String> selection = new ArrayList<String>();
			for (int i=0; i< getCount(); i++) {
				ListSelectionActivityItem item = (ListSelectionActivityItem) getItem(i);
				if (item.isChecked())
					selection.add(item.getValue());
			}
			return selection;
		}
		
		public boolean isMultiSelect() {
			return iMultiSelect;
		}

		/**
		 * Redraws only when the flag actually changes, so repeated switch callbacks with the same
		 * state cost nothing.
		 */
		public void setEnabled(boolean enabled) {
			if (iEnabled != enabled) {
				iEnabled = enabled;
				notifyDataSetChanged();
			}
		}

		public boolean isEnabled() {
			return iEnabled;
		}
	}
	
	/**
	 * Created in initialize; getResult and onCheckedChanged dereference it, so they depend on
	 * initialize having run.
	 */
	private ListSelectionActivityAdapter iAdapter;
	
	/**
	 * The adapter is filled and attached before super.initialize, so iAdapter is already set if
	 * the superclass setup leads to onCheckedChanged.
	 */
	protected void initialize() {
		iAdapter = new ListSelectionActivityAdapter(this, getIntent().getBooleanExtra(EXTRA_IS_MULTISELECT, false));
		String[] descriptions = getIntent().getStringArrayExtra(EXTRA_DESCRIPTIONS);
		String[] values = getIntent().getStringArrayExtra(EXTRA_VALUES);
		// Single-select wraps its one value in a one-element list so the same contains check
		// serves both modes; contains uses equals, so every item whose value appears in the list
		// starts checked.
		List<String> selection = Arrays.asList(iAdapter.isMultiSelect() ? getIntent().getStringArrayExtra(EXTRA_SELECTED_VALUES) : new String[] { getIntent().getStringExtra(EXTRA_SELECTED_VALUE) });
		// Iterates over the description count, so the values array must be at least as long.
		for (int i=0, count=descriptions.length; i<count; i++) {
			iAdapter.add(new ListSelectionActivityItem(iAdapter, descriptions[i], values[i], selection.contains(values[i])));
		}
		((ListView) findViewById(R.id.list)).setAdapter(iAdapter);
		super.initialize();
	}
	
	protected int getLayout() {
		return R.layout.list_selection_activity;
	}
	
	protected boolean getResult(Intent intent) {
		List<String> selection = iAdapter.getSelection();
		if (iAdapter.isMultiSelect()) {
			intent.putExtra(EXTRA_SELECTED_VALUES, selection.toArray(new String[selection.size()]));
		} else {
			// With nothing checked in single-select, the first item's value is returned: values
			// {"a","b"} with no check gives "a". This needs at least one item.
			intent.putExtra(EXTRA_SELECTED_VALUE, selection.isEmpty() ? ((ListSelectionActivityItem) iAdapter.getItem(0)).getValue() : selection.get(0));
		}
		return super.getResult(intent);
	}
	
	/**
	 * Switching off greys the list and blocks taps, but items keep their flags, so the result
	 * still carries them.
	 */
	public void onCheckedChanged(CompoundButton compound_button, boolean is_checked) {
		super.onCheckedChanged(compound_button, is_checked);
		iAdapter.setEnabled(is_checked);
	}
	
	/**
	 * The type of the last argument picks the mode: a String[] selection sets multiselect to true.
	 * These forms pass a null message to the superclass.
	 */
	public static Intent getStartIntent(Intent intent, Context context,
			String title, String[] descriptions, String[] values, String[] selected_values) {
		if (intent == null) intent = new Intent(context, ListSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, null, false);
		intent.putExtra(EXTRA_DESCRIPTIONS, descriptions);
		intent.putExtra(EXTRA_VALUES, values);
		intent.putExtra(EXTRA_IS_MULTISELECT, true);
		intent.putExtra(EXTRA_SELECTED_VALUES, selected_values);
		return intent;
	}
	
	/**
	 * A single String selection sets multiselect to false and uses EXTRA_SELECTED_VALUE.
	 */
	public static Intent getStartIntent(Intent intent, Context context,
			String title, String[] descriptions, String[] values, String selected_value) {
		if (intent == null) intent = new Intent(context, ListSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, null, false);
		intent.putExtra(EXTRA_DESCRIPTIONS, descriptions);
		intent.putExtra(EXTRA_VALUES, values);
		intent.putExtra(EXTRA_IS_MULTISELECT, false);
		intent.putExtra(EXTRA_SELECTED_VALUE, selected_value);
		return intent;
	}
	
	/**
	 * Multi-select form that forwards the switch settings to the superclass.
	 */
	public static Intent getStartIntent(Intent intent, Context context,
			String title, boolean checkbox_visible, String checkbox_checked_label, String checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String[] descriptions, String[] values, String[] selected_values) {
		if (intent == null) intent = new Intent(context, ListSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, null, checkbox_visible, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state);
		intent.putExtra(EXTRA_DESCRIPTIONS, descriptions);
		intent.putExtra(EXTRA_VALUES, values);
		intent.putExtra(EXTRA_IS_MULTISELECT, true);
		intent.putExtra(EXTRA_SELECTED_VALUES, selected_values);
		return intent;
	}
	
	/**
	 * Single-select form with the switch settings passed through.
	 */
	public static Intent getStartIntent(Intent intent, Context context,
			String title, boolean checkbox_visible, String checkbox_checked_label, String checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String[] descriptions, String[] values, String selected_value) {
		if (intent == null) intent = new Intent(context, ListSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, null, checkbox_visible, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state);
		intent.putExtra(EXTRA_DESCRIPTIONS, descriptions);
		intent.putExtra(EXTRA_VALUES, values);
		intent.putExtra(EXTRA_IS_MULTISELECT, false);
		intent.putExtra(EXTRA_SELECTED_VALUE, selected_value);
		return intent;
	}
	
	/**
	 * Resolves the title id, then the switch label ids, and finally launches with a visible
	 * switch.
	 */
	public static void show(Activity owner, int request_code,
			int title, int checkbox_checked_label, int checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String[] descriptions, String[] values, String[] selected_values) {
		show(owner, request_code, owner.getString(title), checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state, descriptions, values, selected_values);
	}
	
	public static void show(Activity owner, int request_code,
			String title, int checkbox_checked_label, int checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String[] descriptions, String[] values, String[] selected_values) {
		show(owner, request_code, title, owner.getString(checkbox_checked_label), owner.getString(checkbox_unchecked_label), checkbox_initial_value, use_colors_to_enhance_checkbox_state, descriptions, values, selected_values);
	}
	
	public static void show(Activity owner, int request_code,
			String title, String checkbox_checked_label, String checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String[] descriptions, String[] values, String[] selected_values) {
		owner.startActivityForResult(getStartIntent(null, owner, title, true, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state, descriptions, values, selected_values), request_code);
	}
	
	/**
	 * Single-select counterpart of the chain above.
	 */
	public static void show(Activity owner, int request_code,
			int title, int checkbox_checked_label, int checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String[] descriptions, String[] values, String selected_value) {
		show(owner, request_code, owner.getString(title), checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state, descriptions, values, selected_value);
	}
	
	public static void show(Activity owner, int request_code,
			String title, int checkbox_checked_label, int checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String[] descriptions, String[] values, String selected_value) {
		show(owner, request_code, title, owner.getString(checkbox_checked_label), owner.getString(checkbox_unchecked_label), checkbox_initial_value, use_colors_to_enhance_checkbox_state, descriptions, values, selected_value);
	}
	
	public static void show(Activity owner, int request_code,
			String title, String checkbox_checked_label, String checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String[] descriptions, String[] values, String selected_value) {
		owner.startActivityForResult(getStartIntent(null, owner, title, true, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state, descriptions, values, selected_value), request_code);
	}
	
	/**
	 * Forms without switch arguments resolve the title and use the shorter getStartIntent
	 * overloads.
	 */
	public static void show(Activity owner, int request_code,
			int title, String[] descriptions, String[] values, String[] selected_values) {
		show(owner, request_code, owner.getString(title), descriptions, values, selected_values);
	}
	
	public static void show(Activity owner, int request_code,
			String title, String[] descriptions, String[] values, String[] selected_values) {
		owner.startActivityForResult(getStartIntent(null, owner, title, descriptions, values, selected_values), request_code);
	}
	
	/**
	 * Single-select form without switch arguments.
	 */
	public static void show(Activity owner, int request_code,
			int title, String[] descriptions, String[] values, String selected_value) {
		show(owner, request_code, owner.getString(title), descriptions, values, selected_value);
	}
	
	public static void show(Activity owner, int request_code,
			String title, String[] descriptions, String[] values, String selected_value) {
		owner.startActivityForResult(getStartIntent(null, owner, title, descriptions, values, selected_value), request_code);
	}
}
