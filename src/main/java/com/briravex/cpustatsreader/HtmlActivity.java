/*
 * Shows a web page given by URL in a WebView, with an optional accept/cancel bar below it,
 * launched through the static show overloads that pack their arguments into intent extras. The bar
 * appears only when a preference name extra is present. A button tap then writes that boolean
 * preference, may mark the app terminated, and closes the screen. Back and the action bar's up
 * arrow walk back through page history before acting as cancel. Ads are paused, resumed and
 * destroyed along with the activity's lifecycle.
 */
package com.briravex.cpustatsreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.StatusBarUtilities;

public class HtmlActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Intent extra keys that the show overloads fill in and that onCreate and onClick read back.
	 */
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PREFERENCE_NAME = "preference";
	public static final String EXTRA_ACCEPT_TEXT = "accept-text";
	public static final String EXTRA_CANCEL_TEXT = "cancel-text";
	public static final String EXTRA_TERMINATE_IF_CANCELLED = "terminate-if-cancelled";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_activity);

		((WebView) findViewById(R.id.web_view)).setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return(true);
			}
		});
		((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra(EXTRA_URL));
		
		((TextView) findViewById(R.id.accept_button)).setOnClickListener(this);
		((TextView) findViewById(R.id.accept_button)).setText(getIntent().getStringExtra(EXTRA_ACCEPT_TEXT));
		((TextView) findViewById(R.id.cancel_button)).setOnClickListener(this);
		((TextView) findViewById(R.id.cancel_button)).setText(getIntent().getStringExtra(EXTRA_CANCEL_TEXT));
		// Without a preference name there is nothing to store, so the whole bar is hidden and only
		// back or up can close the screen.
		findViewById(R.id.buttons).setVisibility(getIntent().hasExtra(EXTRA_PREFERENCE_NAME) ? View.VISIBLE : View.GONE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.primary));
        // The result is OK however the screen closes, so callers learn the choice from the stored
        // preference rather than from the result code.
        setResult(RESULT_OK);
        AdsUtilities.setAdsVisibility(this, new AdLoadedListener(this));
    }
	
	@Override
	protected void onDestroy() {
		AdsUtilities.destroyAds(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the app is marked terminated, as after a cancel here with terminate-if-cancelled
		// set, any instance that resumes closes itself.
		if (Main.getInstance().terminated()) {
			finish();
		} else {
			AdsUtilities.resumeAds(this);
		}
	}

	@Override
	protected void onPause() {
		AdsUtilities.pauseAds(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back first steps through web history. Only at its start does it act as cancel (see
		// onClick).
		if (((WebView) findViewById(R.id.web_view)).canGoBack()) {
			((WebView) findViewById(R.id.web_view)).goBack();
		} else {
			onClick(findViewById(R.id.cancel_button));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up behaves exactly like back, and every item, not just up, is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			if (((WebView) findViewById(R.id.web_view)).canGoBack()) {
				((WebView) findViewById(R.id.web_view)).goBack();
			} else {
				onClick(findViewById(R.id.cancel_button));
			}
		}
		return(true);
	}

	@Override
	public void onClick(View v) {
		// Accept stores true and any other view stores false, when a preference name was passed.
		if (getIntent().hasExtra(EXTRA_PREFERENCE_NAME)) ApplicationPreferences.putBoolean(getIntent().getStringExtra(EXTRA_PREFERENCE_NAME), v.getId() == R.id.accept_button);
		// Only the cancel view triggers termination, and back and up pass the cancel view when
		// history is exhausted, so they count as cancel too.
		if (getIntent().getBooleanExtra(EXTRA_TERMINATE_IF_CANCELLED, false) && v.getId() == R.id.cancel_button) {
			Main.getInstance().terminate();
		}
		finish();
	}
	
	/**
	 * A context that is not an activity has no task to join, so the new-task flag is needed for
	 * startActivity to succeed.
	 */
	public static void show(Context context, String url, String preferenceName, String acceptText, String cancelText, boolean terminateIfCancelled) {
		Intent intent = new Intent(context, HtmlActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_PREFERENCE_NAME, preferenceName);
		intent.putExtra(EXTRA_ACCEPT_TEXT, acceptText);
		intent.putExtra(EXTRA_CANCEL_TEXT, cancelText);
		intent.putExtra(EXTRA_TERMINATE_IF_CANCELLED, terminateIfCancelled);
		if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Button labels given as string resource ids are resolved to text here before delegating.
	 */
	public static void show(Context context, String url, String preferenceName, int acceptText, int cancelText, boolean terminateIfCancelled) {
		show(context, url, preferenceName, context.getString(acceptText), context.getString(cancelText), terminateIfCancelled);
	}

	public static void show(Context context, String url, String preferenceName, int acceptText, int cancelText) {
		show(context, url, preferenceName, acceptText, cancelText, false);
	}

	/**
	 * No preference name or button texts are set, so the bar stays hidden.
	 */
	public static void show(Context context, String url) {
		Intent intent = new Intent(context, HtmlActivity.class);
		intent.putExtra(EXTRA_URL, url);
		if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void show(Context context, String url, String preferenceName, String acceptText, String cancelText) {
		show(context, url, preferenceName, acceptText, cancelText, false);
	}
}
