/*
 * Extends the switch screen with a time interval choice: a number picker for the amount and a
 * spinner for its format, enabled only while the switch is on. The parent's onCreate calls the
 * overridden getLayout and initialize, and the parent's initialize already calls the overridden
 * onCheckedChanged, so the label, picker and spinner views must exist in this layout. On back,
 * getResult adds the picked value and format before chaining to the parent, which adds the switch
 * state. When built without switch options the switch is hidden and therefore forced on, leaving
 * the time controls enabled.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.LongSparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.briravex.utilities.EnhancedSpinnerAdapter;

public class TimeIntervalSelectionActivity extends SwitchSelectionActivity {
	public static final String EXTRA_TIME_LABEL = "time-label";
	public static final String EXTRA_TIME_MIN_VALUE = "time-min-value";
	public static final String EXTRA_TIME_MAX_VALUE = "time-max-value";
	public static final String EXTRA_TIME_AVAILABLE_FORMATS_DESCRIPTIONS = "time-value-formats-descriptions";
	public static final String EXTRA_TIME_AVAILABLE_FORMATS_VALUES = "time-value-formats-values";
	public static final String EXTRA_TIME_VALUE = "time-value";
	public static final String EXTRA_TIME_FORMAT = "time-format";
	/**
	 * Same key string as the parent's constant, so both classes read and write the switch state
	 * under one extra.
	 */
	public static final String EXTRA_SWITCH_VALUE = "checkbox-value";
		
	@Override
	protected void initialize() {
		// Runs first; it sets up the switch and calls onCheckedChanged, which here enables or
		// disables the time views before they are filled below.
		super.initialize();
		((TextView)findViewById(R.id.interval_label)).setText(getIntent().getStringExtra(EXTRA_TIME_LABEL));
		((TextView)findViewById(R.id.interval_label)).setVisibility((getIntent().getStringExtra(EXTRA_TIME_LABEL) == null) ? View.GONE : View.VISIBLE);
		((NumberPicker)findViewById(R.id.interval_value)).setMinValue(getIntent().getIntExtra(EXTRA_TIME_MIN_VALUE, 1));
		((NumberPicker)findViewById(R.id.interval_value)).setMaxValue(getIntent().getIntExtra(EXTRA_TIME_MAX_VALUE, 60));
		((NumberPicker)findViewById(R.id.interval_value)).setValue(getIntent().getIntExtra(EXTRA_TIME_VALUE, 30));
		// Both arrays must be present, and descriptions must have at least as many entries as
		// values; each value is paired with the description at the same index.
		String[] formats_descriptions = getIntent().getStringArrayExtra(EXTRA_TIME_AVAILABLE_FORMATS_DESCRIPTIONS);
		long[] formats_values = getIntent().getLongArrayExtra(EXTRA_TIME_AVAILABLE_FORMATS_VALUES);
		LongSparseArray<String> formats = new LongSparseArray<String>();
		// A value repeated in the array ends up as one key, holding the description of its last
		// occurrence.
		for (int i=0, count=formats_values.length; i<count; i++) {
			formats.put(formats_values[i], formats_descriptions[i]); 
		}
		// The spinner lists the formats in key order. Negative when no value matches the requested
		// format (default 0), leaving the spinner's default selection.
		int position = formats.indexOfKey(getIntent().getLongExtra(EXTRA_TIME_FORMAT, 0));
		((Spinner)findViewById(R.id.interval_format)).setAdapter(new EnhancedSpinnerAdapter(this, formats));
		// Selection is applied only after the adapter is set. E.g. values {5, 2} are stored as
		// keys 2, 5; a requested format 5 gives position 1, while a requested 3 gives a negative
		// position and no selection call.
		if (position >= 0) ((Spinner)findViewById(R.id.interval_format)).setSelection(position);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set on each resume so the soft keyboard stays hidden when the window gains focus, even
		// though the picker can take typed input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected int getLayout() {
		// This layout must keep the parent's checkbox id alongside the time views.
		return(R.layout.time_interval_selection_activity);
	}

	@Override
	protected boolean getResult(Intent intent) {
		((NumberPicker)findViewById(R.id.interval_value)).clearFocus();
		// Read after clearing focus so that a number still being typed into the picker is
		// committed to its value first.
		intent.putExtra(EXTRA_TIME_VALUE, ((NumberPicker)findViewById(R.id.interval_value)).getValue());
		// Returned as a long under the same key the starting intent used for the initial format.
		intent.putExtra(EXTRA_TIME_FORMAT, ((Spinner)findViewById(R.id.interval_format)).getSelectedItemId());
		// The parent adds the switch state and supplies the true that yields RESULT_OK.
		return(super.getResult(intent));
	}

	@Override
	public void onCheckedChanged(CompoundButton compound_button, boolean is_checked) {
		super.onCheckedChanged(compound_button, is_checked);
		// With the switch off, label, picker and spinner are disabled, though getResult still
		// returns their values.
		findViewById(R.id.interval_label).setEnabled(is_checked);
		findViewById(R.id.interval_value).setEnabled(is_checked);
		findViewById(R.id.interval_format).setEnabled(is_checked);
	}

	/**
	 * Short form without switch options: the switch is passed as hidden, so initialize forces it
	 * on and the time controls stay enabled.
	 */
	public static Intent getStartIntent(Intent intent, Context context, String title, String description, String label, int min_value, int value, int max_value, String[] values_descriptions, long[] values_formats, long selected_format_value) {
		// Created here first so the parent reuses an intent aimed at this class rather than
		// creating one aimed at itself.
		if (intent == null) intent = new Intent(context, TimeIntervalSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, description, false);
		intent.putExtra(EXTRA_TIME_LABEL, label);
		intent.putExtra(EXTRA_TIME_MIN_VALUE, min_value);
		intent.putExtra(EXTRA_TIME_MAX_VALUE, max_value);
		intent.putExtra(EXTRA_TIME_AVAILABLE_FORMATS_DESCRIPTIONS, values_descriptions);
		intent.putExtra(EXTRA_TIME_AVAILABLE_FORMATS_VALUES, values_formats);
		intent.putExtra(EXTRA_TIME_VALUE, value);
		intent.putExtra(EXTRA_TIME_FORMAT, selected_format_value);
		return(intent);
	}

	/**
	 * Full form, adding the switch texts, initial state and color flag through the parent's longer
	 * getStartIntent.
	 */
	public static Intent getStartIntent(Intent intent, Context context, String title, String description, boolean switch_visible, String switch_checked_text, String switch_unchecked_text, boolean switch_value, boolean use_colors_to_enhance_switch_state, String label, int min_value, int value, int max_value, String[] values_descriptions, long[] values_formats, long selected_format_value) {
		if (intent == null) intent = new Intent(context, TimeIntervalSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, description, switch_visible, switch_checked_text, switch_unchecked_text, switch_value, use_colors_to_enhance_switch_state);
		intent.putExtra(EXTRA_TIME_LABEL, label);
		intent.putExtra(EXTRA_TIME_MIN_VALUE, min_value);
		intent.putExtra(EXTRA_TIME_MAX_VALUE, max_value);
		intent.putExtra(EXTRA_TIME_AVAILABLE_FORMATS_DESCRIPTIONS, values_descriptions);
		intent.putExtra(EXTRA_TIME_AVAILABLE_FORMATS_VALUES, values_formats);
		intent.putExtra(EXTRA_TIME_VALUE, value);
		intent.putExtra(EXTRA_TIME_FORMAT, selected_format_value);
		return(intent);
	}
		
	/**
	 * Starts with the switch visible, so its initial state comes from switch_value.
	 */
	public static void show(Activity owner, int request_code, String title, String description, String switch_checked_text, String switch_unchecked_text, boolean switch_value, boolean use_colors_to_enhance_switch_state, String label, int min_value, int value, int max_value, String[] values_descriptions, long[] values_formats, long selected_format_value) {
		owner.startActivityForResult(getStartIntent(null, owner, title, description, true, switch_checked_text, switch_unchecked_text, switch_value, use_colors_to_enhance_switch_state, label, min_value, value, max_value, values_descriptions, values_formats, selected_format_value), request_code);
	}
		
	public static void show(Activity owner, int request_code, String title, int description, int switch_checked_text, int switch_unchecked_text, boolean switch_value, boolean use_colors_to_enhance_switch_state, int label, int min_value, int value, int max_value, String[] values_descriptions, long[] values_formats, long selected_format_value) {
		// A label resource id of 0 becomes a null label, which initialize turns into a hidden
		// label view.
		show(owner, request_code, title, owner.getString(description), owner.getString(switch_checked_text), owner.getString(switch_unchecked_text), switch_value, use_colors_to_enhance_switch_state, (label == 0) ? null : owner.getString(label), min_value, value, max_value, values_descriptions, values_formats, selected_format_value);
	}
		
	/**
	 * Resolves only the title here and lets the overload above resolve the remaining resources.
	 */
	public static void show(Activity owner, int request_code, int title, int description, int switch_checked_text, int switch_unchecked_text, boolean switch_value, boolean use_colors_to_enhance_switch_state, int label, int min_value, int value, int max_value, String[] values_descriptions, long[] values_formats, long selected_format_value) {
		show(owner, request_code, owner.getString(title), description, switch_checked_text, switch_unchecked_text, switch_value, use_colors_to_enhance_switch_state, label, min_value, value, max_value, values_descriptions, values_formats, selected_format_value);
	}
		
	/**
	 * Switch-less variant: the switch stays hidden and on, so only the time choice matters in the
	 * result.
	 */
	public static void show(Activity owner, int request_code, String title, String description, String label, int min_value, int value, int max_value, String[] values_descriptions, long[] values_formats, long selected_format_value) {
		owner.startActivityForResult(getStartIntent(null, owner, title, description, label, min_value, value, max_value, values_descriptions, values_formats, selected_format_value), request_code);
	}
		
	public static void show(Activity owner, int request_code, String title, int description, int label, int min_value, int value, int max_value, String[] values_descriptions, long[] values_formats, long selected_format_value) {
		// As above, a label id of 0 hides the label instead of being resolved.
		show(owner, request_code, title, owner.getString(description), (label == 0) ? null : owner.getString(label), min_value, value, max_value, values_descriptions, values_formats, selected_format_value);
	}
		
	/**
	 * Resolves the title and delegates the remaining resource ids to the overload above.
	 */
	public static void show(Activity owner, int request_code, int title, int description, int label, int min_value, int value, int max_value, String[] values_descriptions, long[] values_formats, long selected_format_value) {
		show(owner, request_code, owner.getString(title), description, label, min_value, value, max_value, values_descriptions, values_formats, selected_format_value);
	}
}
