/*
 * Shows a screen with two integer sliders: it extends the one-slider IntegerSelectionActivity with
 * a second SeekBar whose settings arrive as Intent extras. Callers build the Intent with a
 * getStartIntent overload, or use a show overload, which builds it and starts it for a result.
 * initialize reads the extras and sizes the second SeekBar over either an explicit value list or a
 * min-to-max range, then fills in its value text once. The field iValues is shared by initialize
 * and getValue and decides which mapping from slider position to value applies. getResult writes
 * the second value into the result Intent before the superclass adds its part, and the switch
 * enables or greys out the whole second row.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Adds only the second slider row. The title, message, switch and first slider come from
 * IntegerSelectionActivity. This class hooks in by overriding initialize, getLayout, getResult and
 * the checked-change and progress callbacks, and each override calls through to the superclass.
 */
public class DoubleIntegerSelectionActivity extends IntegerSelectionActivity {
	/**
	 * Extra keys for the second slider. A value list goes under VALUES, and a range goes under
	 * MIN_VALUE and MAX_VALUE. initialize checks for VALUES first, so if both are present the list
	 * wins. VALUE carries the start value in and the chosen value out. VALUE_FORMAT holds a string
	 * resource id, where 0 means plain digits.
	 */
	public static final String EXTRA_SECOND_INTEGER_LABEL = "second-integer-label";
	public static final String EXTRA_SECOND_INTEGER_VALUES = "second-integer-values";
	public static final String EXTRA_SECOND_INTEGER_MIN_VALUE = "second-integer-min-value";
	public static final String EXTRA_SECOND_INTEGER_MAX_VALUE = "second-integer-max-value";
	public static final String EXTRA_SECOND_INTEGER_VALUE = "second-integer-value";
	public static final String EXTRA_SECOND_INTEGER_VALUE_FORMAT = "second-integer-value-format";
	
	/**
	 * Keys for the first slider and the switch state, named to pair with the second-slider keys
	 * above. In this class the first slider's extras are written by the superclass getStartIntent
	 * calls, not through these constants.
	 */
	public static final String EXTRA_FIRST_INTEGER_LABEL = "integer-label";
	public static final String EXTRA_FIRST_INTEGER_VALUES = "integer-values";
	public static final String EXTRA_FIRST_INTEGER_MIN_VALUE = "integer-min-value";
	public static final String EXTRA_FIRST_INTEGER_MAX_VALUE = "integer-max-value";
	public static final String EXTRA_FIRST_INTEGER_VALUE = "integer-value";
	public static final String EXTRA_FIRST_INTEGER_VALUE_FORMAT = "integer-value-format";
	public static final String EXTRA_SWITCH_VALUE = "checkbox-value";
	
	/**
	 * Allowed values of the second slider when given as a list; the slider position is then an
	 * index into this array. It stays null in range mode, and that null is the only thing getValue
	 * uses to tell the two modes apart.
	 */
	private int[] iValues = null;
	
	@Override
	protected void initialize() {
		// Superclass setup runs first; everything after it touches only the second row. A missing
		// label extra gives null text, and the label is then set to GONE so it takes no space in
		// the layout.
		super.initialize();
		
		((TextView) findViewById(R.id.second_integer_label)).setText(getIntent().getStringExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL));
		((TextView) findViewById(R.id.second_integer_label)).setVisibility(getIntent().getStringExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL) == null ? View.GONE : View.VISIBLE);
		// List mode: the slider runs from 0 to length-1, one step per entry. For example, values
		// {1,2,4,8} give max 3. Range mode (the else branch): max is max minus min, with defaults
		// of 100 and 0. Progress is value minus min, and the value defaults to min, so the slider
		// starts at its left end. For example, min 10, max 50, value 25 give max 40 and progress
		// 15.
		if (getIntent().hasExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUES)) {
			iValues = getIntent().getIntArrayExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUES);
			((SeekBar) findViewById(R.id.second_integer_selector)).setMax(iValues.length - 1);
			// The start value defaults to 0 when absent. The scan stops at the first match, so
			// duplicates select the earliest index; a start value of 4 in {1,2,4,8} selects index
			// 2. If no entry matches, setProgress is never called and the slider keeps the
			// progress it had.
			int val = getIntent().getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, 0);
			for (int i=0;i<iValues.length;i++) {
				if (iValues[i] == val) {
					((SeekBar) findViewById(R.id.second_integer_selector)).setProgress(i);
					break;
				}
			}
		} else {
			((SeekBar) findViewById(R.id.second_integer_selector)).setMax(getIntent().getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MAX_VALUE, 100)-getIntent().getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MIN_VALUE, 0));
			((SeekBar) findViewById(R.id.second_integer_selector)).setProgress(getIntent().getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE,getIntent().getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MIN_VALUE, 0))-getIntent().getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MIN_VALUE, 0));
		}
		((SeekBar) findViewById(R.id.second_integer_selector)).setOnSeekBarChangeListener(this);
	    // The listener is attached only after max and progress are set, so the setup above does
	    // not reach onProgressChanged. This direct call, with fromUser false, then writes the
	    // value text for the start position. It also passes through to super.onProgressChanged, as
	    // every call does.
	    this.onProgressChanged((SeekBar) findViewById(R.id.second_integer_selector),((SeekBar) findViewById(R.id.second_integer_selector)).getProgress(),false);
	}
	
	/**
	 * The returned layout must contain the ids second_integer_label, second_integer_selector and
	 * second_integer_value. If any is missing, findViewById returns null and the calls made on it
	 * here fail.
	 */
	@Override
	protected int getLayout() { return R.layout.double_integer_selection_activity; }
	
	/**
	 * Maps the second slider's current position back to a value. In range mode that is min plus
	 * progress; in list mode it is the entry at that index. The position is read from the SeekBar
	 * on every call, so the result always matches what the slider shows at that moment.
	 */
	private int getValue() {
		int secondValue;
		// Min defaults to 0, as in initialize, so the offset subtracted there is added back here.
		// Continuing the example, progress 15 with min 10 gives 25, the value the slider started
		// at.
		if (iValues == null) secondValue = getIntent().getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MIN_VALUE, 0)+((SeekBar) findViewById(R.id.second_integer_selector)).getProgress();
		else secondValue = iValues[((SeekBar) findViewById(R.id.second_integer_selector)).getProgress()];
		return secondValue;
	}

	/**
	 * Writes the second value under the same key that carried the start value, then passes the
	 * same intent to the superclass. The boolean returned is whatever the superclass returns.
	 */
	@Override
	protected boolean getResult(Intent intent) {
		intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, getValue());
		return super.getResult(intent);
	}

	/**
	 * The superclass handles the switch first. The whole second row (label, slider and value text)
	 * is then enabled when checked and greyed out when not, so the user cannot move the second
	 * slider while the switch is off. getResult still writes the second value in either case.
	 */
	@Override
	public void onCheckedChanged(CompoundButton _compoundButton, boolean _isChecked) {
		super.onCheckedChanged(_compoundButton, _isChecked);
		findViewById(R.id.second_integer_label).setEnabled(_isChecked);
		findViewById(R.id.second_integer_selector).setEnabled(_isChecked);
		findViewById(R.id.second_integer_value).setEnabled(_isChecked);
	}
	
	/**
	 * Only events from the second slider update the second value text. Every call, whichever
	 * slider it comes from, is still passed on to the superclass so its own progress handling
	 * keeps running.
	 */
	@Override
	public void onProgressChanged(SeekBar _seekBar, int _progress, boolean _fromUser) {
		if (_seekBar.getId() == R.id.second_integer_selector) {
			// A nonzero format is a string resource used as a format string, with the value as its
			// one argument. With 0, the value is shown as plain digits; for example, list
			// {1,2,4,8} at position 3 shows "8".
			int valueFormat = getIntent().getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, 0);
			((TextView) findViewById(R.id.second_integer_value)).setText(valueFormat != 0?getString(valueFormat, Integer.valueOf(getValue())):Integer.toString(getValue()));
		}
		super.onProgressChanged(_seekBar, _progress, _fromUser);
	}

	/**
	 * Touch start and stop need no action here, and these overrides do not call the superclass.
	 */
	@Override public void onStartTrackingTouch(SeekBar _seekBar) {}
	@Override public void onStopTrackingTouch(SeekBar _seekBar) {}
	
	/**
	 * Range first slider, list second slider. A null intent is replaced by one aimed at this class
	 * before the superclass fills in the title, message and first-slider extras. For the second
	 * slider only VALUES is written, which puts initialize in list mode. An intent passed in keeps
	 * every extra it already had.
	 */
	public static Intent getStartIntent(Intent _intent, Context _context, String _title, String _message, String _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		if (_intent == null) _intent = new Intent(_context, DoubleIntegerSelectionActivity.class);
		_intent = IntegerSelectionActivity.getStartIntent(_intent, _context, _title, _message, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL, _secondIntegerLabel);
		// The array goes in as given; its length sets the slider's maximum as length-1.
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUES, _secondIntegerValues);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, _secondIntegerValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, _secondIntegerValueFormat);
		return _intent;
	}
	
	/**
	 * Range first slider, range second slider. This overload writes MIN_VALUE and MAX_VALUE
	 * instead of VALUES, but it does not remove an existing VALUES extra. A reused intent that
	 * already holds a list would therefore still open in list mode.
	 */
	public static Intent getStartIntent(Intent _intent, Context _context, String _title, String _message, String _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		if (_intent == null) _intent = new Intent(_context, DoubleIntegerSelectionActivity.class);
		_intent = IntegerSelectionActivity.getStartIntent(_intent, _context, _title, _message, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL, _secondIntegerLabel);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MIN_VALUE, _secondIntegerMinValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MAX_VALUE, _secondIntegerMaxValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, _secondIntegerValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, _secondIntegerValueFormat);
		return _intent;
	}
	
	/**
	 * List first slider, list second slider. The first slider's array goes to the superclass's
	 * list overload, and the second slider gets VALUES as in the range-list variant.
	 */
	public static Intent getStartIntent(Intent _intent, Context _context, String _title, String _message, String _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		if (_intent == null) _intent = new Intent(_context, DoubleIntegerSelectionActivity.class);
		_intent = IntegerSelectionActivity.getStartIntent(_intent, _context, _title, _message, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL, _secondIntegerLabel);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUES, _secondIntegerValues);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, _secondIntegerValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, _secondIntegerValueFormat);
		return _intent;
	}
	
	/**
	 * List first slider, range second slider. The range extras for the second slider are written
	 * the same way as in the range-range variant.
	 */
	public static Intent getStartIntent(Intent _intent, Context _context, String _title, String _message, String _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		if (_intent == null) _intent = new Intent(_context, DoubleIntegerSelectionActivity.class);
		_intent = IntegerSelectionActivity.getStartIntent(_intent, _context, _title, _message, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL, _secondIntegerLabel);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MIN_VALUE, _secondIntegerMinValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MAX_VALUE, _secondIntegerMaxValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, _secondIntegerValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, _secondIntegerValueFormat);
		return _intent;
	}
	
	/**
	 * The same four shapes follow again, now also passing switch visibility, the on and off texts,
	 * the initial switch state and the status-color flag through to the superclass. This one pairs
	 * a range first slider with a list second slider.
	 */
	public static Intent getStartIntent(Intent _intent, Context _context, String _title, String _message, boolean _isSwitchVisible, String _textOn, String _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, String _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		if (_intent == null) _intent = new Intent(_context, DoubleIntegerSelectionActivity.class);
		_intent = IntegerSelectionActivity.getStartIntent(_intent, _context, _title, _message, _isSwitchVisible, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL, _secondIntegerLabel);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUES, _secondIntegerValues);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, _secondIntegerValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, _secondIntegerValueFormat);
		return _intent;
	}
	
	/**
	 * Switch variant with both sliders as ranges.
	 */
	public static Intent getStartIntent(Intent _intent, Context _context, String _title, String _message, boolean _isSwitchVisible, String _textOn, String _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, String _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		if (_intent == null) _intent = new Intent(_context, DoubleIntegerSelectionActivity.class);
		_intent = IntegerSelectionActivity.getStartIntent(_intent, _context, _title, _message, _isSwitchVisible, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL, _secondIntegerLabel);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MIN_VALUE, _secondIntegerMinValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MAX_VALUE, _secondIntegerMaxValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, _secondIntegerValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, _secondIntegerValueFormat);
		return _intent;
	}
	
	/**
	 * Switch variant with both sliders as lists.
	 */
	public static Intent getStartIntent(Intent _intent, Context _context, String _title, String _message, boolean _isSwitchVisible, String _textOn, String _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, String _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		if (_intent == null) _intent = new Intent(_context, DoubleIntegerSelectionActivity.class);
		_intent = IntegerSelectionActivity.getStartIntent(_intent, _context, _title, _message, _isSwitchVisible, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL, _secondIntegerLabel);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUES, _secondIntegerValues);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, _secondIntegerValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, _secondIntegerValueFormat);
		return _intent;
	}
	
	/**
	 * Switch variant with a list first slider and a range second slider.
	 */
	public static Intent getStartIntent(Intent _intent, Context _context, String _title, String _message, boolean _isSwitchVisible, String _textOn, String _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, String _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		if (_intent == null) _intent = new Intent(_context, DoubleIntegerSelectionActivity.class);
		_intent = IntegerSelectionActivity.getStartIntent(_intent, _context, _title, _message, _isSwitchVisible, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_LABEL, _secondIntegerLabel);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MIN_VALUE, _secondIntegerMinValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_MAX_VALUE, _secondIntegerMaxValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, _secondIntegerValue);
		_intent.putExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE_FORMAT, _secondIntegerValueFormat);
		return _intent;
	}
	
	/**
	 * Starts the screen for a result under the given request code. Passing null as the base intent
	 * makes getStartIntent create a fresh one aimed at this class. The chosen second value comes
	 * back in the result under EXTRA_SECOND_INTEGER_VALUE. Switch visibility is always passed as
	 * true, so callers choose only the texts and the initial state.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, String _message, String _textOn, String _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, String _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		Intent intent = DoubleIntegerSelectionActivity.getStartIntent(null, _activity, _title, _message, true, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
		_activity.startActivityForResult(intent, _requestCode);
	}
	
	/**
	 * Same as above, but the second slider takes a value list.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, String _message, String _textOn, String _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, String _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		Intent intent = DoubleIntegerSelectionActivity.getStartIntent(null, _activity, _title, _message, true, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
		_activity.startActivityForResult(intent, _requestCode);
	}
	
	/**
	 * List first slider, range second slider, with the switch shown.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, String _message, String _textOn, String _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, String _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		Intent intent = DoubleIntegerSelectionActivity.getStartIntent(null, _activity, _title, _message, true, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
		_activity.startActivityForResult(intent, _requestCode);
	}
	
	/**
	 * Resource-id variant. The message and the on and off texts go through getString, which throws
	 * Resources.NotFoundException for an id that does not exist, so these must be real ids. A
	 * label id of 0 becomes null, which hides that label. Value-format ids are passed through
	 * unchanged, since they are already read as resource ids.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, int _message, int _textOn, int _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, int _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _title, _activity.getString(_message), _activity.getString(_textOn), _activity.getString(_textOff), _isOn, _optionsStatusColorsVisible, (_firstIntegerLabel == 0?null:_activity.getString(_firstIntegerLabel)), _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat, (_secondIntegerLabel == 0?null:_activity.getString(_secondIntegerLabel)), _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Range-range form of the resource-id variant, with the same rules: message and on/off ids
	 * must resolve, and a label id of 0 hides its label.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, int _message, int _textOn, int _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, int _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _title, _activity.getString(_message), _activity.getString(_textOn), _activity.getString(_textOff), _isOn, _optionsStatusColorsVisible, (_firstIntegerLabel == 0?null:_activity.getString(_firstIntegerLabel)), _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, (_secondIntegerLabel == 0?null:_activity.getString(_secondIntegerLabel)), _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Range-list form of the resource-id variant. The second slider's array is passed through as
	 * given.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, int _message, int _textOn, int _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, int _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _title, _activity.getString(_message), _activity.getString(_textOn), _activity.getString(_textOff), _isOn, _optionsStatusColorsVisible, (_firstIntegerLabel == 0?null:_activity.getString(_firstIntegerLabel)), _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, (_secondIntegerLabel == 0?null:_activity.getString(_secondIntegerLabel)), _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Also takes the title as a resource id. It resolves only the title and hands everything else
	 * to the String-title overload, which resolves the remaining ids and applies the 0-label rule.
	 */
	public static void show(Activity _activity, int _requestCode, int _title, int _message, int _textOn, int _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, int _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _activity.getString(_title), _message, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Title-id form of the range-list variant. Resolution then happens in two steps: the title
	 * here, and the rest in the overload it calls.
	 */
	public static void show(Activity _activity, int _requestCode, int _title, int _message, int _textOn, int _textOff, boolean _isOn, boolean _optionsStatusColorsVisible, int _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _activity.getString(_title), _message, _textOn, _textOff, _isOn, _optionsStatusColorsVisible, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Switch-free variants start here. They pass no switch settings along, so the screen uses
	 * whatever the superclass does when those extras are absent. This one takes two ranges.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, String _message, String _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		Intent intent = DoubleIntegerSelectionActivity.getStartIntent(null, _activity, _title, _message, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
		_activity.startActivityForResult(intent, _requestCode);
	}
	
	/**
	 * Switch-free, range first slider and list second slider, launched for a result.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, String _message, String _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		Intent intent = DoubleIntegerSelectionActivity.getStartIntent(null, _activity, _title, _message, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
		_activity.startActivityForResult(intent, _requestCode);
	}
	
	/**
	 * Switch-free with the message and labels as resource ids. The message must resolve, and a
	 * label id of 0 becomes null so its label is hidden.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, int _message, int _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _title, _activity.getString(_message), (_firstIntegerLabel == 0?null:_activity.getString(_firstIntegerLabel)), _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, (_secondIntegerLabel == 0?null:_activity.getString(_secondIntegerLabel)), _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Switch-free resource-id form with a list second slider.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, int _message, int _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _title, _activity.getString(_message), (_firstIntegerLabel == 0?null:_activity.getString(_firstIntegerLabel)), _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, (_secondIntegerLabel == 0?null:_activity.getString(_secondIntegerLabel)), _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Switch-free, with the title also given as an id. The title is resolved here; the message and
	 * labels are resolved by the overload it calls.
	 */
	public static void show(Activity _activity, int _requestCode, int _title, int _message, int _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _activity.getString(_title), _message, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Switch-free title-id form with a list second slider.
	 */
	public static void show(Activity _activity, int _requestCode, int _title, int _message, int _firstIntegerLabel, int _firstIntegerMinValue, int _firstIntegerValue, int _firstIntegerMaxValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _activity.getString(_title), _message, _firstIntegerLabel, _firstIntegerMinValue, _firstIntegerValue, _firstIntegerMaxValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Switch-free, list first slider and range second slider, all texts as Strings.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, String _message, String _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		Intent intent = DoubleIntegerSelectionActivity.getStartIntent(null, _activity, _title, _message, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
		_activity.startActivityForResult(intent, _requestCode);
	}
	
	/**
	 * Switch-free, both sliders as lists, all texts as Strings. The two arrays fix the slider
	 * steps; each start value selects the first matching entry.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, String _message, String _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, String _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		Intent intent = DoubleIntegerSelectionActivity.getStartIntent(null, _activity, _title, _message, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
		_activity.startActivityForResult(intent, _requestCode);
	}
	
	/**
	 * Switch-free resource-id form for a list first slider and a range second slider.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, int _message, int _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _title, _activity.getString(_message), (_firstIntegerLabel == 0?null:_activity.getString(_firstIntegerLabel)), _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat, (_secondIntegerLabel == 0?null:_activity.getString(_secondIntegerLabel)), _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Switch-free resource-id form for two lists.
	 */
	public static void show(Activity _activity, int _requestCode, String _title, int _message, int _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _title, _activity.getString(_message), (_firstIntegerLabel == 0?null:_activity.getString(_firstIntegerLabel)), _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat, (_secondIntegerLabel == 0?null:_activity.getString(_secondIntegerLabel)), _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Title-id form for a list first slider and a range second slider; it resolves the title and
	 * delegates.
	 */
	public static void show(Activity _activity, int _requestCode, int _title, int _message, int _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int _secondIntegerMinValue, int _secondIntegerValue, int _secondIntegerMaxValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _activity.getString(_title), _message, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerMinValue, _secondIntegerValue, _secondIntegerMaxValue, _secondIntegerValueFormat);
	}
	
	/**
	 * Title-id form for two lists; the title is resolved here, and the other ids in the overload
	 * it calls.
	 */
	public static void show(Activity _activity, int _requestCode, int _title, int _message, int _firstIntegerLabel, int[] _firstIntegerValues, int _firstIntegerValue, int _firstIntegerValueFormat, int _secondIntegerLabel, int[] _secondIntegerValues, int _secondIntegerValue, int _secondIntegerValueFormat) {
		DoubleIntegerSelectionActivity.show(_activity, _requestCode, _activity.getString(_title), _message, _firstIntegerLabel, _firstIntegerValues, _firstIntegerValue, _firstIntegerValueFormat, _secondIntegerLabel, _secondIntegerValues, _secondIntegerValue, _secondIntegerValueFormat);
	}
}
