/*
 * Runs the app's settings screen. The activity puts one preference fragment on the back stack,
 * drives the ad lifecycle and routes activity results: the account chooser result goes back into
 * the registration flow, and every other result goes to the fragment on top of the back stack. The
 * fragment attaches listeners to its preferences and rebuilds each summary from values held in
 * ApplicationPreferences. It also opens selection activities or dialogs and writes their results
 * back. A background task reads the frequency list of core 0, and until it succeeds the
 * kernel-dependent entries stay disabled. Registration first makes sure the accounts permission is
 * granted and, on Android O and later, that an account is available, and only then shows the
 * dialog.
 */
package com.briravex.cpustatsreader;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.briravex.dialogs.HtmlViewerDialog;
import com.briravex.dialogs.ListSelectionDialog;
import com.briravex.utilities.AsyncTaskUtilities;
import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.PermissionUtilities;
import com.briravex.utilities.StatusBarUtilities;
import com.briravex.utilities.StringUtilities;
import com.briravex.utilities.TimeUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreferencesActivity extends AppCompatActivity {

	/**
	 * Static so that it survives the permission and account chooser round trips, which call
	 * onPromoCodeEnterRequired again with this value. It is shared by every caller of that method,
	 * and the dialog's Cancel button reads it rather than its own argument.
	 */
	private static boolean iTerminateAppIfPromoCodeVerificationDialogDismissed = false;

	/**
	 * The minimum and maximum percentages passed to the selection screens as the allowed range of
	 * each slider.
	 */
	private static final int CPU_SPEED_RUNAWAY_MIN_PERCENT = 10;
	private static final int CPU_SPEED_RUNAWAY_MAX_PERCENT = 60;
	private static final int DEEP_SLEEP_MIN_PERCENT = 10;
	private static final int DEEP_SLEEP_MAX_PERCENT = 90;
	/**
	 * Public, unlike the other bounds, so code outside this class can read the 1–15 range of the
	 * usage threshold.
	 */
	public static final int HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_MIN_PERCENT = 1;
	public static final int HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_MAX_PERCENT = 15;

	/**
	 * The bounds apply to the count in whichever unit is selected (seconds, minutes or hours), not
	 * to milliseconds. For example, 60 in minutes is one hour.
	 */
	private static final int MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_MIN_VALUE = 1;
	private static final int MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_MAX_VALUE = 60;

	/**
	 * These keys must match the keys in main_preferences, because findPreference looks entries up
	 * by them.
	 */
	private static final String APP_VERSION_KEY = "app-version";
	private static final String FREE_SOFTWARE_LICENSES_KEY = "free-software-licenses";
	private static final String CHANGELOG_KEY = "changelog";
	private static final String MORE_BY_RYO_SOFTWARE_KEY = "more-by-ryo-software";
	private static final String USER_DATA_POLICY_KEY = "user-data-policy";
	private static final String BUY_IT_KEY = "buy-it";
	private static final String NOTIFICATIONS_WHEN_SCREEN_TURNS_ON_KEY = "notifications-when-screen-turns-on";
	private static final String CPU_SPEED_RUNAWAY_NOTIFICATIONS_KEY = "cpu-speed-runaway-notifications";
	private static final String DEEP_SLEEP_NOTIFICATIONS_KEY = "deep-sleep-notifications";

	/**
	 * Request codes for the selection activities. They must differ from GET_ACCOUNTS, because
	 * onActivityResult uses that one code to tell the account chooser apart from everything
	 * forwarded to the fragment.
	 */
	private static final int HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_SELECTION_ACTIVITY = 1001;
	private static final int DEEP_SLEEP_PERCENT_SELECTION_ACTIVITY = 1002;
	private static final int CPU_SPEED_RUNAWAY_PERCENT_SELECTION_ACTIVITY = 1003;
	private static final int MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_SELECTION_ACTIVITY = 1004;
	private static final int SCREEN_ON_EVENT_SELECTION_ACTIVITY = 1005;

	/**
	 * GET_ACCOUNTS identifies the account chooser's activity result, and
	 * REQUEST_ACCOUNT_PERMISSION identifies the runtime permission result.
	 */
	private static final int GET_ACCOUNTS = 102;
	private static final int REQUEST_ACCOUNT_PERMISSION = 101;

	/**
	 * Registration opens on every seventh tap of the version entry (7, 14, 21 and so on).
	 */
	private static final int REQUIRED_APP_VERSION_KEY_CLICKS = 7;

	/**
	 * Per instance, so an activity built by recreate() runs initialize() again.
	 */
	private boolean iInitialized = false;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		PreferencesFragment fragment = new PreferencesFragment();
		// The class name is used both as the fragment tag and as the back stack entry name.
		// getCurrentFragmentName relies on this to find the fragment again by tag.
		getFragmentManager().beginTransaction().replace(R.id.list, fragment, fragment.getClass().getName()).addToBackStack(fragment.getClass().getName()).commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.primary));
		// Ad visibility is set up once here. The other lifecycle methods only pause, resume or
		// destroy the ads.
		AdsUtilities.setAdsVisibility(this, new AdLoadedListener(this));
	}

	@Override
	protected void onDestroy() {
		// Ads are released before super.onDestroy() so that they are torn down while the activity
		// is still valid.
		AdsUtilities.destroyAds(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdsUtilities.resumeAds(this);
		// initialize() waits for onResume because the fragment transaction committed in onCreate
		// is not applied immediately. Until it is applied, the fragment's list view is not there
		// to look up.
		if (! iInitialized) {
			initialize();
			iInitialized = true;
		}
	}

	@Override
	protected void onPause() {
		AdsUtilities.pauseAds(this);
		super.onPause();
	}

	private void initialize() {
		// android.R.id.list is the id PreferenceFragment gives its ListView. The selector is
		// skipped if no such view exists yet.
		View list = findViewById(android.R.id.list);
		if ((list != null) && (list instanceof ListView)) {
			((ListView) list).setSelector(R.drawable.primary_color_grid_selector);
		}
	}

	public void buyProVersion() {
		// The purchase flow is handled by Main, with this activity as its host.
		Main.getInstance().buyProVersion(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like Back. The method returns true for every item, so all menu
		// selections count as consumed.
		if (item.getItemId() == android.R.id.home) onBackPressed();
		return(true);
	}

	@Override
	public void onBackPressed() {
		// With one entry left, only the settings fragment remains. Popping it would leave an empty
		// container, so the activity finishes instead.
		if (getFragmentManager().getBackStackEntryCount() == 1) finish();
		else getFragmentManager().popBackStack();
	}

	/**
	 * Returns the name of the top back stack entry, which is the tag it was added under. This
	 * assumes the back stack holds at least one entry.
	 */
	private String getCurrentFragmentName() {
		FragmentManager fragmentsManager = getFragmentManager();
		return(fragmentsManager.getBackStackEntryAt(fragmentsManager.getBackStackEntryCount() - 1).getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful account choice re-enters the registration flow with the stored flag, now
		// that an account can be found. A cancelled chooser ends the flow silently.
		if (requestCode == GET_ACCOUNTS) {
			if (resultCode == RESULT_OK) {
				onPromoCodeEnterRequired(this, iTerminateAppIfPromoCodeVerificationDialogDismissed);
			}
		} else {
			// The selection activities are started from the activity, not from the fragment, so
			// their results land here and must be forwarded to the top fragment.
			FragmentManager manager = getFragmentManager();
			manager.findFragmentByTag(getCurrentFragmentName()).onActivityResult(requestCode, resultCode, data);
		}
	}

	private void getAccounts() {
		// On Android O and later an account must be picked through the system chooser, limited to
		// the "com.google" account type. Older versions go straight back to the registration flow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null), GET_ACCOUNTS);
		} else {
			onPromoCodeEnterRequired(this, iTerminateAppIfPromoCodeVerificationDialogDismissed);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If the permission is denied, the flow ends without any message.
		if ((requestCode == REQUEST_ACCOUNT_PERMISSION) &&
				PermissionUtilities.permissionGranted(this, Manifest.permission.GET_ACCOUNTS)) {
			getAccounts();
		}
	}

	/**
	 * Runs in three steps, and each earlier step stops the later ones. If the accounts permission
	 * is missing, it requests the permission and returns. On Android O and later, inside this
	 * activity, it clears the stored registration data, and if no accounts are available it
	 * launches the chooser and returns. Otherwise it shows the registration dialog. The first two
	 * steps resume through onRequestPermissionsResult and onActivityResult. It is static so that
	 * other activities can start it; for them the chooser step is skipped.
	 */
	public static void onPromoCodeEnterRequired(final Activity activity, final boolean terminateApp) {
		iTerminateAppIfPromoCodeVerificationDialogDismissed = terminateApp;
		// Set to true when the permission request or the account chooser has been started instead.
		// In that case the dialog must wait for their results.
		boolean permissionChecked = false;
		if (! PermissionUtilities.permissionGranted(activity, Manifest.permission.GET_ACCOUNTS)) {
			permissionChecked = true;
			PermissionUtilities.requestPermission(activity, Manifest.permission.GET_ACCOUNTS, REQUEST_ACCOUNT_PERMISSION);
		} else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (activity instanceof PreferencesActivity)){
			// The stored registration is cleared before the accounts are read, so the dialog
			// starts without a previous account or key.
			Main.getInstance().clearRegistrationData();
			String[] accounts = Main.getInstance().getRegistrationAvailableAccounts();
			if ((accounts == null) || (accounts.length == 0)) {
				permissionChecked = true;
				((PreferencesActivity) activity).getAccounts();
			}
		}
		if (! permissionChecked) {
			RegistrationDialog dialog = new RegistrationDialog(activity);
			dialog.setTitle(R.string.registration);
			// When dismissing the dialog must end the app, Back cannot close it, which leaves
			// Cancel as the only way out.
			if (terminateApp) dialog.setCancelable(false);
			dialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(R.string.accept_button), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RegistrationDialog registrationDialog = (RegistrationDialog) dialog;
					// The account and key are stored before validation, because
					// isRegistrationKeyValid reads them back from the preferences. An invalid key
					// therefore stays stored as well.
					ApplicationPreferences.putString("pro-account", registrationDialog.getAccount());
					ApplicationPreferences.putString("pro-key", registrationDialog.getKey());
					boolean result = Main.getInstance().isRegistrationKeyValid();
					Toast.makeText(activity, result ? R.string.registration_key_is_valid : R.string.registration_key_isnt_valid, Toast.LENGTH_LONG).show();
					if (result) {
						dialog.dismiss();
						// Recreating rebuilds the fragment, so the pro suffix on the version entry
						// and the enabled state of the purchase entry reflect the new status.
						// Other host activities are not recreated.
						if (activity instanceof PreferencesActivity) activity.recreate();
					}
				}
			});
			dialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the static flag instead of the captured terminateApp, so the latest
					// call decides whether Cancel finishes the host activity.
					if (iTerminateAppIfPromoCodeVerificationDialogDismissed) activity.finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Settings page itself. It keeps each preference's summary and enabled state in step with
	 * ApplicationPreferences, and every edit saved through a dialog or a returned activity result
	 * is followed by the matching summary refresh.
	 */
	public static class PreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

		/**
		 * Sorted CPU frequencies of core 0. It stays null until the background task reads a
		 * non-empty list, and while it is null the kernel-dependent entries stay disabled. It is
		 * handed to the runaway selection screen as the list of choices.
		 */
		private int[] iFrequencies = null;
		private int iAppVersionKeyClicks = 0;
		/**
		 * Loaded when the fragment is created and shown before the percentage selection screens
		 * open.
		 */
		private InterstitialAd iInterstitialAd = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Order matters: the preferences must be inflated before initializePreferences looks
			// them up, and the task starts after that so onPostExecute finds them in place.
			addPreferencesFromResource(R.xml.main_preferences);
			initializePreferences();
			AsyncTaskUtilities.execute(new PreferencesFragmentAsyncTask());
			iInterstitialAd = AdsUtilities.loadInterstitialAd(getActivity());
		}

		private void initializePreferences() {
			findPreference(ApplicationPreferences.FOREGROUND_SERVICE_KEY).setOnPreferenceChangeListener(this);
			findPreference(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY).setOnPreferenceClickListener(this);
			findPreference(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY).setOnPreferenceClickListener(this);
			findPreference(DEEP_SLEEP_NOTIFICATIONS_KEY).setOnPreferenceClickListener(this);
			findPreference(CPU_SPEED_RUNAWAY_NOTIFICATIONS_KEY).setOnPreferenceClickListener(this);
			findPreference(ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY).setOnPreferenceClickListener(this);
			findPreference(ApplicationPreferences.SCREEN_ON_EVENT_KEY).setOnPreferenceClickListener(this);
			findPreference("auto-hide-previous-notification").setOnPreferenceClickListener(this);
			findPreference(BUY_IT_KEY).setOnPreferenceClickListener(this);
			// Purchase is offered only when buying is possible and has not already been paid for.
			findPreference(BUY_IT_KEY).setEnabled(Main.getInstance().canBuyProVersion() && ! Main.getInstance().hasPayedFor());
			findPreference(MORE_BY_RYO_SOFTWARE_KEY).setOnPreferenceClickListener(this);
			findPreference(USER_DATA_POLICY_KEY).setOnPreferenceClickListener(this);
			findPreference(CHANGELOG_KEY).setOnPreferenceClickListener(this);
			findPreference(FREE_SOFTWARE_LICENSES_KEY).setOnPreferenceClickListener(this);
			if (Main.getInstance().canUseProFeatures()) {
				// Adds the pro label to the summary already defined in the XML.
				findPreference(APP_VERSION_KEY).setSummary(findPreference(APP_VERSION_KEY).getSummary() + " " + getString(R.string.pro));
			}
			findPreference(APP_VERSION_KEY).setOnPreferenceClickListener(this);
			// iFrequencies is still null at this point, so these calls start the kernel-dependent
			// entries as disabled until the task updates them.
			setResetScreenOnTimeWhenUnpluggedFromSummary();
			setKernelDependentPreferencesAvailability();
			setHideLessUsedFrequenciesSummary();
			setDeepSleepNotificationsSummary();
			setCpuRunawayNotificationsSummary();
			setServiceSpecificPreferencesAvailability();
			setMinScreenOffTimeSummary();
			setScreenOnEventSummary();
			setAutoHidePreviousNotificationSummary();
		}

		/**
		 * Builds the summary from the separator-joined list of stored plug values. If every
		 * available plug value is stored, it shows "any". Otherwise it maps each stored value to
		 * its description, drops values that have none, and shows "none" if nothing remains or
		 * else the joined descriptions. For example, a stored list with one known and one unknown
		 * value shows only the known one.
		 */
		private void setResetScreenOnTimeWhenUnpluggedFromSummary() {
			String resetFromString = ApplicationPreferences.getString(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY, ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_DEFAULT);
			List<String> allResetAfters = new ArrayList<>();
			// A null or empty stored string means no chargers were chosen, so the list stays
			// empty.
			if ((resetFromString != null) && ! resetFromString.isEmpty()) {
				Collections.addAll(allResetAfters, resetFromString.split(ApplicationPreferences.CHARGERS_SEPARATOR));
			}
			boolean allChargers = true;
			// If no plug values are available at all, allChargers stays true and the summary reads
			// "any".
			for(String afterValue : ApplicationPreferences.getAvailablePlugValues()) {
				if (! allResetAfters.contains(afterValue)) {
					allChargers = false;
					break;
				}
			}
			if (allChargers) {
				findPreference(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY).setSummary(R.string.reset_screen_on_time_when_unplugged_from_any);
			} else {
				// The loop walks backwards so that remove(i) cannot shift entries it has not
				// visited yet.
				for (int i = allResetAfters.size() - 1; i >= 0; i--) {
					String resetAfter = ApplicationPreferences.getPlugDescription(allResetAfters.get(i), true);
					if (resetAfter == null) {
						allResetAfters.remove(i);
					} else allResetAfters.set(i, resetAfter);
				}
				if (allResetAfters.isEmpty()) {
					findPreference(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY).setSummary(R.string.reset_screen_on_time_when_unplugged_from_none);
				} else {
					findPreference(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY).setSummary(getString(R.string.reset_screen_on_time_when_unplugged_from_some, StringUtilities.join(allResetAfters, getString(R.string.strings_middle_separator), getString(R.string.strings_or_separator))));
				}
			}
		}

		private void setKernelDependentPreferencesAvailability() {
			// The entries depend on the frequency data, so they are enabled only once iFrequencies
			// has been read.
			boolean available = iFrequencies != null;
			findPreference(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY).setEnabled(available);
			findPreference(NOTIFICATIONS_WHEN_SCREEN_TURNS_ON_KEY).setEnabled(available);
			findPreference(DEEP_SLEEP_NOTIFICATIONS_KEY).setEnabled(available);
			findPreference(CPU_SPEED_RUNAWAY_NOTIFICATIONS_KEY).setEnabled(available);
			// The service-specific entries also depend on the kernel data, so they are recomputed
			// together with it.
			setServiceSpecificPreferencesAvailability();
		}

		private void setHideLessUsedFrequenciesSummary() {
			// Shows the threshold percentage when hiding is on, and a fixed text when it is off.
			findPreference(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY).setSummary(ApplicationPreferences.getBoolean(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY, ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_DEFAULT) ?
					getString(R.string.hide_frequencies_with_usage_percent_less_of_value_on_summary, ApplicationPreferences.getInteger(ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_KEY, ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_DEFAULT)) :
					getString(R.string.hide_frequencies_with_usage_percent_less_of_value_off_summary));
		}

		private void setDeepSleepNotificationsSummary() {
			if (! ApplicationPreferences.getBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_KEY, ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_DEFAULT)) {
				findPreference(DEEP_SLEEP_NOTIFICATIONS_KEY).setSummary(R.string.min_deep_sleep_percent_off);
			} else {
				findPreference(DEEP_SLEEP_NOTIFICATIONS_KEY).setSummary(getString(R.string.min_deep_sleep_percent_on, ApplicationPreferences.getInteger(ApplicationPreferences.MIN_DEEP_SLEEP_PERCENT_KEY, ApplicationPreferences.MIN_DEEP_SLEEP_PERCENT_DEFAULT)));
			}
		}

		private void setCpuRunawayNotificationsSummary() {
			// A minimum frequency of 0 counts as "off" even when the switch is on. This matches
			// the initial switch state given to the selection screen, and 0 is also the default
			// stored when the result lacks the extra.
			if ((! ApplicationPreferences.getBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_KEY, ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_DEFAULT)) || (ApplicationPreferences.getInteger(ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_KEY, ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_DEFAULT) == 0)) {
				findPreference(CPU_SPEED_RUNAWAY_NOTIFICATIONS_KEY).setSummary(R.string.cpu_speed_runaway_off);
			} else {
				findPreference(CPU_SPEED_RUNAWAY_NOTIFICATIONS_KEY).setSummary(getString(R.string.cpu_speed_runaway_on, ApplicationPreferences.getInteger(ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_KEY, ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_DEFAULT), ApplicationPreferences.getInteger(ApplicationPreferences.MAX_CPU_SPEED_RUNAWAY_PERCENT_KEY, ApplicationPreferences.MAX_CPU_SPEED_RUNAWAY_PERCENT_DEFAULT)));
			}
		}

		private void setServiceSpecificPreferencesAvailability() {
			// Enabled only when the frequency data exists and at least one of the two notification
			// kinds is switched on.
			boolean kernelOk= iFrequencies != null;
			boolean atLeastOneNotification = ApplicationPreferences.getBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_KEY, ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_DEFAULT);
			if (ApplicationPreferences.getBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_KEY, ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_DEFAULT)) atLeastOneNotification = true;
			findPreference(ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY).setEnabled(kernelOk && atLeastOneNotification);
			findPreference(ApplicationPreferences.SCREEN_ON_EVENT_KEY).setEnabled(kernelOk && atLeastOneNotification);
		}

		private void setMinScreenOffTimeSummary() {
			// The time is stored in milliseconds, and its sign carries the switch: zero or
			// negative means no screen-off constraint. A positive time is shown in the largest
			// unit that divides it evenly. For example, 7200000 gives 2 hours, 120000 gives 2
			// minutes, and 90000 gives 90 seconds.
			long time = ApplicationPreferences.getLong(ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY, ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_DEFAULT);
			String description;
			if (time <= 0) description = getString(R.string.min_screen_off_time_needed_to_activate_notifications_summary_all);
			else {
				if (time % 3600000L == 0) {
					description = getString(R.string.min_screen_off_time_needed_to_activate_notifications_summary, getResources().getQuantityString(R.plurals.hours_value, (int) (time / 3600000L), (int) (time / 3600000L)));
				} else if (time % 60000L == 0) {
					description = getString(R.string.min_screen_off_time_needed_to_activate_notifications_summary, getResources().getQuantityString(R.plurals.minutes_value, (int) (time / 60000L), (int) (time / 60000L)));
				} else {
					// Integer division drops any sub-second remainder. For example, 1500 ms is
					// shown as 1 second.
					description = getString(R.string.min_screen_off_time_needed_to_activate_notifications_summary, getResources().getQuantityString(R.plurals.seconds_value, (int) (time / 1000L), (int) (time / 1000L)));
				}
			}
			findPreference(ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY).setSummary(description);
		}

		private void setScreenOnEventSummary() {
			// The constant is the receiver of equals, so a null stored value is allowed. Anything
			// other than the user-present value shows the screen-on label.
			findPreference(ApplicationPreferences.SCREEN_ON_EVENT_KEY).setSummary(ApplicationPreferences.USER_PRESENT_EVENT.equals(ApplicationPreferences.getString(ApplicationPreferences.SCREEN_ON_EVENT_KEY, ApplicationPreferences.SCREEN_ON_EVENT_DEFAULT)) ? R.string.screen_on_event_user_present : R.string.screen_on_event_screen_on);
		}

		private void setAutoHidePreviousNotificationSummary() {
			// The values and labels are matched by index, and they repeat the arrays in
			// onPreferenceClick, so both places must change together. If the stored value is not
			// listed, the old summary is left in place.
			final String[] values = { "on-screen-off", "on-screen-on-and-min-time-transcurred", "never" };
			final String[] labels = new String[] {
					getString(R.string.auto_hide_previous_notification_on_screen_off),
					getString(R.string.auto_hide_previous_notification_on_screen_on_and_min_time_transcurred),
					getString(R.string.auto_hide_previous_notification_off) };
			String selectedValue = ApplicationPreferences.getString("auto-hide-previous-notification", ApplicationPreferences.AUTO_HIDE_PREVIOUS_NOTIFICATION_DEFAULT);
			for (int i = 0; i < values.length; i ++)
				if (values[i].equals(selectedValue)) {
					findPreference("auto-hide-previous-notification").setSummary(labels[i]);
					break;
				}
		}

		@Override
		public boolean onPreferenceClick(final Preference preference) {
			if (ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY.equals(preference.getKey())) {
				List<String> plugs = ApplicationPreferences.getAvailablePlugValues();
				List<String> descriptions = new ArrayList<>(), selectedPlugs = new ArrayList<>();
				// The descriptions are matched by index to the plug values. The dialog returns the
				// plug values, not the texts.
				for (String plug : plugs) descriptions.add(ApplicationPreferences.getPlugDescription(plug, false));
				String selectedPlugsString = ApplicationPreferences.getString(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY, ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_DEFAULT);
				if ((selectedPlugsString != null) && ! selectedPlugsString.isEmpty()) {
					String allResetAfters[] = selectedPlugsString.split(ApplicationPreferences.CHARGERS_SEPARATOR);
					for (String resetAfter : allResetAfters) selectedPlugs.add(resetAfter);
				}
				ListSelectionDialog dialog = new ListSelectionDialog(getActivity(), preference.getTitle().toString(), descriptions, plugs, selectedPlugs);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<String> selected = ((ListSelectionDialog) dialog).getSelection();
						if ((selected != null) && ! selected.isEmpty()) {
							// An empty or null selection is stored as an empty string, which the
							// summary shows as "none". setAcceptEmptySelection below allows
							// accepting such a selection.
							ApplicationPreferences.putString(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY, StringUtilities.join(selected, ApplicationPreferences.CHARGERS_SEPARATOR));
						} else ApplicationPreferences.putString(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY, "");
						setResetScreenOnTimeWhenUnpluggedFromSummary();
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel_button), (DialogInterface.OnClickListener) null);
				dialog.setAcceptEmptySelection(true);
				dialog.show();
			}
			if (ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY.equals(preference.getKey())) {
				// The selection screen opens from onAdClosed, so it appears only after the
				// interstitial has closed.
				AdsUtilities.showInterstitialAd(getActivity(), iInterstitialAd, new AdListener() {
					@Override
					public void onAdClosed() {
						// Passes the current switch state and the current threshold, with 1–15 as
						// the allowed range. The result comes back through the activity under this
						// request code.
						IntegerSelectionActivity.show(getActivity(), HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_SELECTION_ACTIVITY, preference.getTitle().toString(), R.string.hide_frequencies_with_usage_percent_less_of_value_description, R.string.hide_less_used_frequencies_on, R.string.hide_less_used_frequencies_off, ApplicationPreferences.getBoolean(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY, ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_DEFAULT), false, R.string.min_percentage_of_time, HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_MIN_PERCENT, ApplicationPreferences.getInteger(ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_KEY, ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_DEFAULT), HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_MAX_PERCENT, R.string.percent_integer);
					}
				});
			} else if (DEEP_SLEEP_NOTIFICATIONS_KEY.equals(preference.getKey())) {
				AdsUtilities.showInterstitialAd(getActivity(), iInterstitialAd, new AdListener() {
					@Override
					public void onAdClosed() {
						IntegerSelectionActivity.show(getActivity(), DEEP_SLEEP_PERCENT_SELECTION_ACTIVITY, preference.getTitle().toString(), R.string.min_deep_sleep_percent_description, R.string.display_notifications, R.string.dont_display_notifications, ApplicationPreferences.getBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_KEY, ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_DEFAULT), true, R.string.min_percentage_of_time, DEEP_SLEEP_MIN_PERCENT, ApplicationPreferences.getInteger(ApplicationPreferences.MIN_DEEP_SLEEP_PERCENT_KEY, ApplicationPreferences.MIN_DEEP_SLEEP_PERCENT_DEFAULT), DEEP_SLEEP_MAX_PERCENT, R.string.percent_integer);
					}
				});
			} else if (CPU_SPEED_RUNAWAY_NOTIFICATIONS_KEY.equals(preference.getKey())) {
				AdsUtilities.showInterstitialAd(getActivity(), iInterstitialAd, new AdListener() {
					@Override
					public void onAdClosed() {
						// The initial switch is on only when notifications are enabled and a
						// minimum frequency above 0 is set, which matches the summary logic.
						// iFrequencies supplies the frequency choices.
						DoubleIntegerSelectionActivity.show(getActivity(), CPU_SPEED_RUNAWAY_PERCENT_SELECTION_ACTIVITY, preference.getTitle().toString(), R.string.cpu_speed_runaway_description, R.string.display_notifications, R.string.dont_display_notifications, ApplicationPreferences.getBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_KEY, ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_DEFAULT) && (ApplicationPreferences.getInteger(ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_KEY, ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_DEFAULT) > 0), true, R.string.min_abnormal_cpu_frequency, iFrequencies, ApplicationPreferences.getInteger(ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_KEY, ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_DEFAULT), R.string.speed_mhz, R.string.max_percentage_of_time, CPU_SPEED_RUNAWAY_MIN_PERCENT, ApplicationPreferences.getInteger(ApplicationPreferences.MAX_CPU_SPEED_RUNAWAY_PERCENT_KEY, ApplicationPreferences.MAX_CPU_SPEED_RUNAWAY_PERCENT_DEFAULT), CPU_SPEED_RUNAWAY_MAX_PERCENT, R.string.percent_integer);
					}
				});
			} else if (ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY.equals(preference.getKey())) {
				// The value is split into a switch, a unit and a count, the same way the summary
				// splits it. For example, -300000 gives switch off, and since it is not a multiple
				// of 3600000 but is a multiple of 60000, unit 60000 with value 5.
				long time = ApplicationPreferences.getLong(ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY, ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_DEFAULT);
				boolean screenOffTimeConstraint = time > 0;
				time = Math.abs(time);
				int value;
				long selectedExponent;
				if (time % 3600000L == 0) {
					selectedExponent = 3600000L;
					value = (int) (time / 3600000L);
				} else if (time % 60000L == 0) {
					selectedExponent = 60000L;
					value = (int) (time / 60000L);
				} else {
					selectedExponent = 1000L;
					value = (int) (time / 1000L);
				}
				// The unit labels and multipliers are matched by index, and selectedExponent picks
				// the unit shown at first.
				TimeIntervalSelectionActivity.show(
						getActivity(),
						MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_SELECTION_ACTIVITY,
						preference.getTitle().toString(),
						R.string.min_screen_off_time_needed_to_activate_notifications_description,
						R.string.take_account_screen_off_time,
						R.string.dont_take_account_screen_off_time,
						screenOffTimeConstraint, false, 0,
						PreferencesActivity.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_MIN_VALUE, value,
						PreferencesActivity.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_MAX_VALUE,
						new String[] { getString(R.string.seconds_description), getString(R.string.minutes_description), getString(R.string.hours_description) },
						new long[] { 1000L, 60000L, 3600000L },
						selectedExponent);
			} else if (ApplicationPreferences.SCREEN_ON_EVENT_KEY.equals(preference.getKey())) {
				// The labels and stored values are matched by index. The current stored value
				// decides the initial selection.
				ListSelectionActivity.show(getActivity(), SCREEN_ON_EVENT_SELECTION_ACTIVITY, preference.getTitle().toString(),
						new String[] { getString(R.string.screen_on_event_screen_on), getString(R.string.screen_on_event_user_present) },
						new String[] { ApplicationPreferences.SCREEN_ON_EVENT, ApplicationPreferences.USER_PRESENT_EVENT },
						ApplicationPreferences.getString(ApplicationPreferences.SCREEN_ON_EVENT_KEY, ApplicationPreferences.SCREEN_ON_EVENT_DEFAULT));
			} else if ("auto-hide-previous-notification".equals(preference.getKey())) {
				final String[] values = { "on-screen-off", "on-screen-on-and-min-time-transcurred", "never" };
				final String[] labels = new String[] {
						getString(R.string.auto_hide_previous_notification_on_screen_off),
						getString(R.string.auto_hide_previous_notification_on_screen_on_and_min_time_transcurred),
						getString(R.string.auto_hide_previous_notification_off) };
				String selectedValue = ApplicationPreferences.getString("auto-hide-previous-notification", ApplicationPreferences.AUTO_HIDE_PREVIOUS_NOTIFICATION_DEFAULT);
				// Single-selection dialog with the current value marked. Accepting stores the
				// chosen value and refreshes the summary.
				ListSelectionDialog dialog = new ListSelectionDialog(getActivity(), preference.getTitle().toString(), labels, values, selectedValue, null);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationPreferences.putString("auto-hide-previous-notification", ((ListSelectionDialog) dialog).getSelected());
						setAutoHidePreviousNotificationSummary();
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel_button), (DialogInterface.OnClickListener) null);
				dialog.show();
			} else if (BUY_IT_KEY.equals(preference.getKey())) {
				Main.getInstance().buyProVersion(getActivity());
			} else if (MORE_BY_RYO_SOFTWARE_KEY.equals(preference.getKey())) {
				// The new-task flag launches the store page outside this activity's task.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			} else if (USER_DATA_POLICY_KEY.equals(preference.getKey())) {
				HtmlViewerDialog dialog = new HtmlViewerDialog(getActivity(), "https://developer.example/android-apps-privacy.html#user-data-policy");
				dialog.setTitle(preference.getTitle());
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.accept_button), (DialogInterface.OnClickListener) null);
				dialog.show();
			} else if (CHANGELOG_KEY.equals(preference.getKey())) {
				// Main picks the changelog asset file name for the current locale.
				HtmlViewerDialog dialog = new HtmlViewerDialog(getActivity(), "file:///android_asset/" + Main.getInstance().getLocalizedAsset("changelog", "html"));
				dialog.setTitle(preference.getTitle());
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.accept_button), (DialogInterface.OnClickListener) null);
				dialog.show();
			} else if (preference.getKey().equals(FREE_SOFTWARE_LICENSES_KEY)) {
				HtmlViewerDialog dialog = new HtmlViewerDialog(getActivity(), "file:///android_asset/licenses/licenses.html");
				dialog.setTitle(preference.getTitle());
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.accept_button), (DialogInterface.OnClickListener) null);
				dialog.show();
			} else if (APP_VERSION_KEY.equals(preference.getKey())) {
				// Repeated taps on the version entry open the registration dialog
				iAppVersionKeyClicks ++;
				// Because the modulo is on a count that keeps growing, the 7th, 14th and later
				// multiple taps all trigger. Passing false means Cancel does not finish the
				// activity.
				if ((iAppVersionKeyClicks % REQUIRED_APP_VERSION_KEY_CLICKS) == 0) {
					if (! Main.getInstance().hasPayedFor())
						PreferencesActivity.onPromoCodeEnterRequired(getActivity(), false);
				}
			}
			// Returning false means the click is not reported as handled.
			return(false);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Only the foreground-service switch has this listener. It stores the value itself,
			// and returning true lets the switch show the new state.
			if (ApplicationPreferences.FOREGROUND_SERVICE_KEY.equals(preference.getKey())) {
				ApplicationPreferences.putBoolean(ApplicationPreferences.FOREGROUND_SERVICE_KEY, (Boolean) newValue);
				return(true);
			}
			return(false);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled results are ignored. An OK result is expected to carry data, whose extras
			// are read without a null check.
			if (resultCode == RESULT_OK) {
				if (requestCode == HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_SELECTION_ACTIVITY) {
					ApplicationPreferences.putBoolean(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY, data.getBooleanExtra(IntegerSelectionActivity.EXTRA_SWITCH_VALUE, false));
					// If the extras are missing, the defaults are off and 1.
					ApplicationPreferences.putInteger(ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_KEY, data.getIntExtra(IntegerSelectionActivity.EXTRA_INTEGER_VALUE, 1));
					setHideLessUsedFrequenciesSummary();
				} else if (requestCode == DEEP_SLEEP_PERCENT_SELECTION_ACTIVITY) {
					ApplicationPreferences.putBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_KEY, data.getBooleanExtra(IntegerSelectionActivity.EXTRA_SWITCH_VALUE, false));
					ApplicationPreferences.putInteger(ApplicationPreferences.MIN_DEEP_SLEEP_PERCENT_KEY, data.getIntExtra(IntegerSelectionActivity.EXTRA_INTEGER_VALUE, 10));
					setDeepSleepNotificationsSummary();
					// The notification switches change which service entries are enabled, so
					// availability is recomputed after saving.
					setServiceSpecificPreferencesAvailability();
				} else if (requestCode == CPU_SPEED_RUNAWAY_PERCENT_SELECTION_ACTIVITY) {
					ApplicationPreferences.putBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_KEY, data.getBooleanExtra(DoubleIntegerSelectionActivity.EXTRA_SWITCH_VALUE, false));
					ApplicationPreferences.putInteger(ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_KEY, data.getIntExtra(DoubleIntegerSelectionActivity.EXTRA_FIRST_INTEGER_VALUE, 0));
					ApplicationPreferences.putInteger(ApplicationPreferences.MAX_CPU_SPEED_RUNAWAY_PERCENT_KEY, data.getIntExtra(DoubleIntegerSelectionActivity.EXTRA_SECOND_INTEGER_VALUE, 0));
					setCpuRunawayNotificationsSummary();
					setServiceSpecificPreferencesAvailability();
				} else if (requestCode == MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_SELECTION_ACTIVITY) {
					// Multiplies the count by the unit's milliseconds. For example, 5 with 60000
					// gives 300000. If the switch is off, -300000 is stored: the summary then
					// reads as unconstrained, and the editor reopens with 5 minutes switched off.
					long time = data.getIntExtra(TimeIntervalSelectionActivity.EXTRA_TIME_VALUE, 0);
					time *= data.getLongExtra(TimeIntervalSelectionActivity.EXTRA_TIME_FORMAT, 1000L);
					// A negative value keeps the interval while marking the constraint as disabled
					if (! data.getBooleanExtra(TimeIntervalSelectionActivity.EXTRA_SWITCH_VALUE, false)) time *= -1;
					ApplicationPreferences.putLong(ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY, time);
					setMinScreenOffTimeSummary();
				} else if (requestCode == SCREEN_ON_EVENT_SELECTION_ACTIVITY) {
					// Stores whichever value the list returned, which is either the screen-on or
					// the user-present event.
					ApplicationPreferences.putString(ApplicationPreferences.SCREEN_ON_EVENT_KEY, data.getStringExtra(ListSelectionActivity.EXTRA_SELECTED_VALUE));
					setScreenOnEventSummary();
				}
			}
		}

		/**
		 * Reads the frequency data off the main thread and then re-applies availability on the
		 * main thread.
		 */
		private class PreferencesFragmentAsyncTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void ... params) {
				long startTime = TimeUtilities.getElapsedTime();
				CpuInfo cpuInfo = new CpuInfo(PreferencesFragment.this.getActivity());
				// Nothing is read if the connection fails. Once connected, disconnect runs in the
				// finally block even after an error. Any exception is logged, and iFrequencies
				// then keeps its previous value.
				if (cpuInfo.connect()) {
					try {
						try {
							// Only core 0 is read, and its frequencies stand for the whole CPU.
							if (cpuInfo.hasCoreHistory(0)) {
								List<Integer> frequenciesList = cpuInfo.getCoreFrequencies(0);
								if ((frequenciesList != null) && ! frequenciesList.isEmpty()) {
									Collections.sort(frequenciesList, new SpeedsComparator());
									int[] frequencies = new int[frequenciesList.size()];
									for (int i = 0, n = frequenciesList.size(); i < n; i ++) frequencies[i] = frequenciesList.get(i);
									// Written on the background thread and read on the main thread
									// by onPostExecute once the task completes.
									PreferencesFragment.this.iFrequencies = frequencies;
								}
							}
						} catch (Exception e) {
							LogUtilities.show(this, e);
						}
					} finally { cpuInfo.disconnect(); }
				}
				LogUtilities.show(this, String.format("Task executed in %d ms", (TimeUtilities.getElapsedTime() - startTime)));
				return(null);
			}

			@Override
			protected void onPostExecute(Void result) {
				// If the fragment is no longer attached when the task ends, the refresh is
				// skipped.
				if (PreferencesFragment.this.isAdded()) PreferencesFragment.this.setKernelDependentPreferencesAvailability();
			}

			/**
			 * Sorts frequencies in ascending numeric order. For example, [1800, 300, 960] becomes
			 * [300, 960, 1800].
			 */
			private class SpeedsComparator implements Comparator <Integer> {

				@Override
				public int compare(Integer h1, Integer h2) {
					// Equal values compare as 0. Otherwise the unboxed values decide the order.
					if ((h1 == h2) || h1.equals(h2)) return(0);
					return(h1 < h2 ? -1 : 1);
				}
			}
		}
	}
}
