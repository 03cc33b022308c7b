/*
 * A settings-style activity lets the user pick one integer with a seek bar and adds it to the
 * on/off switch inherited from SwitchSelectionActivity. Callers build the launch intent with
 * getStartIntent, or launch directly with show. The intent carries either an int array of allowed
 * values or a min/max range, plus the starting value, an optional label and an optional format
 * string resource. initialize loads these extras into the seek bar, onProgressChanged keeps the
 * value text in step with it, and getResult writes the chosen integer back. Seek bar progress is
 * read as an index into the array when one was given, and otherwise as an offset from the minimum.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class IntegerSelectionActivity extends SwitchSelectionActivity implements SeekBar.OnSeekBarChangeListener {
	public static final String EXTRA_SWITCH_VALUE = "checkbox-value";
	public static final String EXTRA_INTEGER_LABEL = "integer-label";
	public static final String EXTRA_INTEGER_VALUE = "integer-value";
	public static final String EXTRA_INTEGER_VALUE_FORMAT = "integer-value-format";
	public static final String EXTRA_INTEGER_VALUES = "integer-values";
	public static final String EXTRA_INTEGER_MIN_VALUE = "integer-min-value";
	public static final String EXTRA_INTEGER_MAX_VALUE = "integer-max-value";
	
	/**
	 * Allowed values taken from EXTRA_INTEGER_VALUES; it stays null in range mode, and getValue
	 * uses that null to choose how progress maps to a value.
	 */
	private int[] iValues;
	
	public IntegerSelectionActivity() {
		super();
		iValues = null;
	}
	
	/**
	 * Runs the superclass setup first, then fills the label and seek bar from the launching
	 * intent; the label view is hidden when no label extra is present.
	 */
	protected void initialize() {
		super.initialize();
		((TextView) findViewById(R.id.integer_label)).setText(getIntent().getStringExtra(EXTRA_INTEGER_LABEL));
		((TextView) findViewById(R.id.integer_label)).setVisibility((getIntent().getStringExtra(EXTRA_INTEGER_LABEL) == null ? View.GONE : View.VISIBLE));
		// The presence of the array extra picks the mode. In array mode the bar's max is length-1,
		// so {100, 200, 400} gives max 2. In range mode the bar spans max-min steps and starts at
		// value-min: min 10, max 50, value 30 gives max 40 and progress 20. A missing value
		// defaults to min, giving progress 0.
		if (getIntent().hasExtra(EXTRA_INTEGER_VALUES)) {
			iValues = getIntent().getIntArrayExtra(EXTRA_INTEGER_VALUES);
			((SeekBar) findViewById(R.id.integer_selector)).setMax(iValues.length - 1);
			// Linear search for the starting value (default 0); with duplicates the first match
			// wins, and if nothing matches the bar keeps its current progress.
			int count = iValues.length;
			for (int i=0; i<count; i++) {
				if (iValues[i] == getIntent().getIntExtra(EXTRA_INTEGER_VALUE, 0)) {
					((SeekBar) findViewById(R.id.integer_selector)).setProgress(i);
					break;
				}
			}
		} else {
			((SeekBar) findViewById(R.id.integer_selector)).setMax(getIntent().getIntExtra(EXTRA_INTEGER_MAX_VALUE, 100) - getIntent().getIntExtra(EXTRA_INTEGER_MIN_VALUE, 0));
			((SeekBar) findViewById(R.id.integer_selector)).setProgress(getIntent().getIntExtra(EXTRA_INTEGER_VALUE, getIntent().getIntExtra(EXTRA_INTEGER_MIN_VALUE, 0)) - getIntent().getIntExtra(EXTRA_INTEGER_MIN_VALUE, 0));
		}
		((SeekBar) findViewById(R.id.integer_selector)).setOnSeekBarChangeListener(this);
		// setProgress ran before the listener was registered, so no callback fired; this direct
		// call makes the value text show the starting value at once.
		onProgressChanged((SeekBar) findViewById(R.id.integer_selector), ((SeekBar) findViewById(R.id.integer_selector)).getProgress(), false);
	}
	
	protected int getLayout() {
		return R.layout.integer_selection_activity;
	}
	
	/**
	 * Converts the bar position back to a value: range mode with min 10 and progress 20 gives 30;
	 * array {100, 200, 400} at progress 2 gives 400.
	 */
	private int getValue() {
		if (iValues == null) {
			int min = getIntent().getIntExtra(EXTRA_INTEGER_MIN_VALUE, 0);
			return min + ((SeekBar) findViewById(R.id.integer_selector)).getProgress();
		} else {
			return iValues[((SeekBar) findViewById(R.id.integer_selector)).getProgress()];
		}
	}
	
	/**
	 * The result uses EXTRA_INTEGER_VALUE, the same key as the starting value, so a caller can
	 * feed the result back into a new launch; the returned flag comes from the superclass.
	 */
	protected boolean getResult(Intent intent) {
		intent.putExtra(EXTRA_INTEGER_VALUE, getValue());
		return super.getResult(intent);
	}
	
	/**
	 * Turning the switch off only greys out the label, bar and value text; the bar keeps its
	 * position, so getResult still reports it.
	 */
	public void onCheckedChanged(CompoundButton compound_button, boolean is_checked) {
		super.onCheckedChanged(compound_button, is_checked);
		findViewById(R.id.integer_label).setEnabled(is_checked);
		findViewById(R.id.integer_selector).setEnabled(is_checked);
		findViewById(R.id.integer_value).setEnabled(is_checked);
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean from_user) {
		// Reacts only to the integer selector, so the check holds even if this listener is
		// attached to other bars.
		if (seekbar.getId() == R.id.integer_selector) {
			// The format extra is a string resource id, and 0 means none: the value is then shown
			// as plain decimal text, otherwise it is filled into the format string by getString.
			int value_format = getIntent().getIntExtra(EXTRA_INTEGER_VALUE_FORMAT, 0);
			((TextView) findViewById(R.id.integer_value)).setText(
					value_format != 0 ? getString(value_format, getValue()) : Integer.toString(getValue()));
		}
	}
	
	/**
	 * Empty bodies that the seek bar listener interface requires; value updates come only from
	 * onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}
	
	/**
	 * Array form. It reuses the given intent or creates one aimed at this class, and sets no
	 * min/max extras. If a reused intent already carries EXTRA_INTEGER_VALUES, it keeps that
	 * extra, and initialize then uses array mode.
	 */
	public static Intent getStartIntent(Intent intent,
			Context context, String title, String msg, String integer_label, int[] integer_values, int integer_value, int integer_value_format) {
		if (intent == null) intent = new Intent(context, IntegerSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, msg, false);
		intent.putExtra(EXTRA_INTEGER_LABEL, integer_label);
		intent.putExtra(EXTRA_INTEGER_VALUES, integer_values);
		intent.putExtra(EXTRA_INTEGER_VALUE, integer_value);
		intent.putExtra(EXTRA_INTEGER_VALUE_FORMAT, integer_value_format);
		return intent;
	}
	
	/**
	 * Range form; it writes min and max but leaves any values array already in the intent
	 * untouched.
	 */
	public static Intent getStartIntent(Intent intent,
			Context context, String title, String msg, String integer_label, int integer_min_value, int integer_value, int integer_max_value, int integer_value_format) {
		if (intent == null) intent = new Intent(context, IntegerSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, msg, false);
		intent.putExtra(EXTRA_INTEGER_LABEL, integer_label);
		intent.putExtra(EXTRA_INTEGER_MIN_VALUE, integer_min_value);
		intent.putExtra(EXTRA_INTEGER_MAX_VALUE, integer_max_value);
		intent.putExtra(EXTRA_INTEGER_VALUE, integer_value);
		intent.putExtra(EXTRA_INTEGER_VALUE_FORMAT, integer_value_format);
		return intent;
	}
	
	/**
	 * Array form that also forwards the switch settings (visibility, labels, initial state, colour
	 * flag) to the superclass.
	 */
	public static Intent getStartIntent(Intent intent,
			Context context, String title, String msg, boolean checkbox_visible, String checkbox_checked_label, String checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String integer_label, int[] integer_values, int integer_value, int integer_value_format) {
		if (intent == null) intent = new Intent(context, IntegerSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, msg, checkbox_visible, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state);
		intent.putExtra(EXTRA_INTEGER_LABEL, integer_label);
		intent.putExtra(EXTRA_INTEGER_VALUES, integer_values);
		intent.putExtra(EXTRA_INTEGER_VALUE, integer_value);
		intent.putExtra(EXTRA_INTEGER_VALUE_FORMAT, integer_value_format);
		return intent;
	}
	
	/**
	 * Range form with the same switch settings passed through to the superclass.
	 */
	public static Intent getStartIntent(Intent intent,
			Context context, String title, String msg, boolean checkbox_visible, String checkbox_checked_label, String checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String integer_label, int integer_min_value, int integer_value, int integer_max_value, int integer_value_format) {
		if (intent == null) intent = new Intent(context, IntegerSelectionActivity.class);
		intent = SwitchSelectionActivity.getStartIntent(intent, context, title, msg, checkbox_visible, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state);
		intent.putExtra(EXTRA_INTEGER_LABEL, integer_label);
		intent.putExtra(EXTRA_INTEGER_MIN_VALUE, integer_min_value);
		intent.putExtra(EXTRA_INTEGER_MAX_VALUE, integer_max_value);
		intent.putExtra(EXTRA_INTEGER_VALUE, integer_value);
		intent.putExtra(EXTRA_INTEGER_VALUE_FORMAT, integer_value_format);
		return intent;
	}
	
	/**
	 * The show overloads step resource ids down to strings one group at a time: title first, then
	 * message and switch labels, and finally the variant that starts the activity.
	 */
	public static void show(Activity owner, int request_code,
			int title, int msg, int checkbox_checked_label, int checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, int integer_label, int integer_min_value, int integer_value, int integer_max_value, int integer_value_format) {
		show(owner, request_code, owner.getString(title), msg, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state, integer_label, integer_min_value, integer_value, integer_max_value, integer_value_format);
	}
	
	public static void show(Activity owner, int request_code,
			String title, int msg, int checkbox_checked_label, int checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, int integer_label, int integer_min_value, int integer_value, int integer_max_value, int integer_value_format) {
		// A label id of 0 becomes a null label, which initialize turns into a hidden label view.
		show(owner, request_code, title, owner.getString(msg), owner.getString(checkbox_checked_label), owner.getString(checkbox_unchecked_label), checkbox_initial_value, use_colors_to_enhance_checkbox_state, integer_label == 0 ? null : owner.getString(integer_label), integer_min_value, integer_value, integer_max_value, integer_value_format);
	}

	public static void show(Activity owner, int request_code,
			String title, String msg, String checkbox_checked_label, String checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String integer_label, int integer_min_value, int integer_value, int integer_max_value, int integer_value_format) {
		// Always asks for a visible switch, and hands request_code to startActivityForResult so
		// the caller can match the result.
		owner.startActivityForResult(getStartIntent(null, owner, title, msg, true, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state, integer_label, integer_min_value, integer_value, integer_max_value, integer_value_format), request_code);
	}
	
	public static void show(Activity owner, int request_code,
			int title, int msg, int checkbox_checked_label, int checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, int integer_label, int[] integer_values, int integer_value, int integer_value_format) {
		// Array counterpart of the resolution chain above, with the same title-first order.
		show(owner, request_code, owner.getString(title), msg, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state, integer_label, integer_values, integer_value, integer_value_format);
	}
	
	public static void show(Activity owner, int request_code,
			String title, int msg, int checkbox_checked_label, int checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, int integer_label, int[] integer_values, int integer_value, int integer_value_format) {
		show(owner, request_code, title, owner.getString(msg), owner.getString(checkbox_checked_label), owner.getString(checkbox_unchecked_label), checkbox_initial_value, use_colors_to_enhance_checkbox_state, integer_label == 0 ? null : owner.getString(integer_label), integer_values, integer_value, integer_value_format);
	}

	public static void show(Activity owner, int request_code,
			String title, String msg, String checkbox_checked_label, String checkbox_unchecked_label, boolean checkbox_initial_value, boolean use_colors_to_enhance_checkbox_state, String integer_label, int[] integer_values, int integer_value, int integer_value_format) {
		// Launches the array variant with a visible switch.
		owner.startActivityForResult(getStartIntent(null, owner, title, msg, true, checkbox_checked_label, checkbox_unchecked_label, checkbox_initial_value, use_colors_to_enhance_checkbox_state, integer_label, integer_values, integer_value, integer_value_format), request_code);
	}
	
	/**
	 * Forms without switch arguments go through the shorter getStartIntent overloads, which pass
	 * their own fixed flag to the superclass.
	 */
	public static void show(Activity owner, int request_code,
			int title, int msg, int integer_label, int integer_min_value, int integer_value, int integer_max_value, int integer_value_format) {
		show(owner, request_code, owner.getString(title), msg, integer_label, integer_min_value, integer_value, integer_max_value, integer_value_format);
	}
	
	public static void show(Activity owner, int request_code,
			String title, int msg, int integer_label, int integer_min_value, int integer_value, int integer_max_value, int integer_value_format) {
		// Same 0-means-no-label rule as the switch forms.
		show(owner, request_code, title, owner.getString(msg), integer_label == 0 ? null : owner.getString(integer_label), integer_min_value, integer_value, integer_max_value, integer_value_format);
	}

	public static void show(Activity owner, int request_code,
			String title, String msg, String integer_label, int integer_min_value, int integer_value, int integer_max_value, int integer_value_format) {
		owner.startActivityForResult(getStartIntent(null, owner, title, msg, integer_label, integer_min_value, integer_value, integer_max_value, integer_value_format), request_code);
	}

	public static void show(Activity owner, int request_code,
			int title, int msg, int integer_label, int[] integer_values, int integer_value, int integer_value_format) {
		show(owner, request_code, owner.getString(title), msg, integer_label, integer_values, integer_value, integer_value_format);
	}
	
	public static void show(Activity owner, int request_code,
			String title, int msg, int integer_label, int[] integer_values, int integer_value, int integer_value_format) {
		// Resolves message and optional label for the array form without a switch.
		show(owner, request_code, title, owner.getString(msg), integer_label == 0 ? null : owner.getString(integer_label), integer_values, integer_value, integer_value_format);
	}

	public static void show(Activity owner, int request_code,
			String title, String msg, String integer_label, int[] integer_values, int integer_value, int integer_value_format) {
		owner.startActivityForResult(getStartIntent(null, owner, title, msg, integer_label, integer_values, integer_value, integer_value_format), request_code);
	}
}
