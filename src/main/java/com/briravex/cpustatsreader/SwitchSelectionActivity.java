/*
 * Shows a settings screen with a single switch, configured entirely from intent extras, and
 * returns the switch state to the starting activity as a result. Static getStartIntent and show
 * methods write the extras; onCreate sets the layout from getLayout and then calls initialize,
 * which reads them. Leaving through back or the up arrow goes through onBackPressed, which asks
 * getResult to fill the result intent. Subclasses extend the screen by overriding getLayout,
 * initialize, getResult and onCheckedChanged, and their layouts must keep the checkbox view id.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.StatusBarUtilities;

public class SwitchSelectionActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_SWITCH_VISIBLE = "switch-visible";
	public static final String EXTRA_SWITCH_CHECKED_TEXT = "switch-checked-text";
	public static final String EXTRA_SWITCH_UNCHECKED_TEXT = "switch-unchecked-text";
	/**
	 * Used both for the initial state passed in and as the key of the state returned in the result
	 * intent.
	 */
	public static final String EXTRA_SWITCH_VALUE = "checkbox-value";
	public static final String EXTRA_USE_COLORS_TO_ENHANCE_SWITCH_STATE = "use-colors-to-enhance-switch-state";

	@Override
	protected void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		// The layout comes from the overridable getLayout and must be in place before initialize
		// looks up any view.
		setContentView(getLayout());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.primary));
		AdsUtilities.setAdsVisibility(this, new AdLoadedListener(this));
		// Cancelled is only the default; onBackPressed replaces it whenever the screen is left by
		// back or up.
		setResult(Activity.RESULT_CANCELED);
		setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		// Runs last, after the title and ads are set up, so overrides can rely on every view of
		// the layout.
		initialize();
	}
	
	@Override
	protected void onDestroy() {
		AdsUtilities.destroyAds(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AdsUtilities.resumeAds(this);
	}

	@Override
	protected void onPause() {
		AdsUtilities.pauseAds(this);
		super.onPause();
	}

	protected SwitchSelectionActivity getActivity() {
		return(this);
	}

	protected int getLayout() {
		return(R.layout.switch_selection_activity);
	}

	/**
	 * Adds the switch state and returns true, which onBackPressed turns into RESULT_OK; overrides
	 * add their own extras and chain to this one.
	 */
	protected boolean getResult(Intent intent) {
		intent.putExtra(EXTRA_SWITCH_VALUE, ((Switch)findViewById(R.id.checkbox)).isChecked());
		return(true);
	}

	/**
	 * A hidden switch is forced on: with EXTRA_SWITCH_VISIBLE false the checked state is true
	 * whatever EXTRA_SWITCH_VALUE holds, e.g. visible=false, value=false gives checked, while
	 * visible=true, value=false gives unchecked.
	 */
	protected void initialize() {
		((Switch)findViewById(R.id.checkbox)).setVisibility(getIntent().getBooleanExtra(EXTRA_SWITCH_VISIBLE, false) ? View.VISIBLE : View.GONE);
		((Switch)findViewById(R.id.checkbox)).setChecked(! getIntent().getBooleanExtra(EXTRA_SWITCH_VISIBLE, false) || getIntent().getBooleanExtra(EXTRA_SWITCH_VALUE, false));
		((Switch)findViewById(R.id.checkbox)).setBackgroundColor(ColorUtilities.increase(ColorUtilities.getColorFromResource(this, R.color.primary), 9509));
		((Switch)findViewById(R.id.checkbox)).setOnCheckedChangeListener(this);
		// The description view is optional in layouts, so it is filled only when present, with two
		// line breaks after the text.
		if (findViewById(R.id.description) != null) ((TextView)findViewById(R.id.description)).setText(getIntent().getStringExtra(EXTRA_DESCRIPTION) + "\n\n");
		// setChecked ran before the listener was attached, so the listener is called by hand once
		// to apply the initial text, colors and any subclass enabling.
		onCheckedChanged((Switch)findViewById(R.id.checkbox), ((Switch)findViewById(R.id.checkbox)).isChecked());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow takes the same path as back, so it also returns a result.
			case android.R.id.home : onBackPressed(); break;
		}
		// Every menu item is reported as handled.
		return(true);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
	    // The result must be set before super, which finishes the activity.
	    setResult(getResult(intent) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
	    super.onBackPressed();
	}

	/**
	 * The listener is attached by initialize, so changing the state here also updates the text and
	 * colors.
	 */
	public void setChecked(boolean is_checked) {
		((Switch)findViewById(R.id.checkbox)).setChecked(is_checked);
	}

	@Override
	public void onCheckedChanged(CompoundButton compound_button, boolean is_checked) {
		// The label swaps between the checked and unchecked texts; with the short getStartIntent
		// those extras are absent and the text becomes null.
		compound_button.setText(getIntent().getStringExtra(is_checked ? EXTRA_SWITCH_CHECKED_TEXT : EXTRA_SWITCH_UNCHECKED_TEXT));
		// Green for on and red for off only when requested; otherwise the background set in
		// initialize stays.
		if (getIntent().getBooleanExtra(EXTRA_USE_COLORS_TO_ENHANCE_SWITCH_STATE, false)) compound_button.setBackgroundColor(ColorUtilities.getColorFromResource(this, is_checked ? R.color.green : R.color.red));
	}

	public static Intent getStartIntent(Intent intent, Context context, String title, String description, boolean switch_visible) {
		// A passed intent is reused, so a subclass can supply one already aimed at itself and only
		// add its own extras.
		if (intent == null) intent = new Intent(context, SwitchSelectionActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_DESCRIPTION, description);
		intent.putExtra(EXTRA_SWITCH_VISIBLE, switch_visible);
		return(intent);
	}
	
	/**
	 * Adds the switch texts, initial value and color flag on top of the base extras.
	 */
	public static Intent getStartIntent(Intent intent, Context context, String title, String description, boolean switch_visible, String switch_checked_text, String switch_unchecked_text, boolean switch_value, boolean use_colors_to_enhance_switch_state) {
		intent = getStartIntent(intent, context, title, description, switch_visible);
		intent.putExtra(EXTRA_SWITCH_CHECKED_TEXT, switch_checked_text);
		intent.putExtra(EXTRA_SWITCH_UNCHECKED_TEXT, switch_unchecked_text);
		intent.putExtra(EXTRA_SWITCH_VALUE, switch_value);
		intent.putExtra(EXTRA_USE_COLORS_TO_ENHANCE_SWITCH_STATE, use_colors_to_enhance_switch_state);
		return(intent);
	}
	
	/**
	 * Each show overload makes the switch visible and starts for a result under request_code; the
	 * int variants resolve string resources through the owner and delegate here.
	 */
	public static void show(Activity owner, int request_code, String title, String description, String switch_checked_text, String switch_unchecked_text, boolean switch_value, boolean use_colors_to_enhance_switch_state) {
		owner.startActivityForResult(getStartIntent(null, owner, title, description, true, switch_checked_text, switch_unchecked_text, switch_value, use_colors_to_enhance_switch_state), request_code);
	}
		
	public static void show(Activity owner, int request_code, String title, int description, int switch_checked_text, int switch_unchecked_text, boolean switch_value, boolean use_colors_to_enhance_switch_state) {
		show(owner, request_code, title, owner.getString(description), owner.getString(switch_checked_text), owner.getString(switch_unchecked_text), switch_value, use_colors_to_enhance_switch_state);
	}
		
	public static void show(Activity owner, int request_code, int title, int description, int switch_checked_text, int switch_unchecked_text, boolean switch_value, boolean use_colors_to_enhance_switch_state) {
		show(owner, request_code, owner.getString(title), description, switch_checked_text, switch_unchecked_text, switch_value, use_colors_to_enhance_switch_state);
	}
}
