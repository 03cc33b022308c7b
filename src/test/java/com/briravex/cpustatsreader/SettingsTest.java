/*
 * Walks the settings the way a user reaches them. open() starts the main screen, clicks its
 * settings menu item, builds PreferencesActivity from the intent it requested and finds the
 * preferences fragment by tag. That fills the three fields every helper uses, so each test calls
 * open() first. Entries are clicked through the fragment's list adapter; dialog entries are
 * answered with choose(), and entries that start a screen with select(), which runs that screen
 * and feeds its result back. Each test then checks the stored preferences and the entry summaries.
 */
package com.briravex.cpustatsreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** Settings opened from the main menu; every entry, its screen or dialog, what it stores and its summary. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MainActivity iMain;
	private PreferencesActivity iSettings;
	private PreferenceFragment iFragment;
	private final SharedPreferences iPrefs = MainScreenTest.prefs();

	private void open() throws Exception {
		iMain = MainScreenTest.startMain().get();
		shadowOf(iMain).clickMenuItem(R.id.settings);
		// Host.runUntil keeps going until the main screen has requested an activity for a result;
		// the counter asserted next must then be 1.
		Host.runUntil(() -> shadowOf(iMain).peekNextStartedActivityForResult() != null);
		assertEquals(1, iPrefs.getInt("number-of-interstitial-ads-showed", 0));
		Intent intent = shadowOf(iMain).getNextStartedActivityForResult().intent;
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		iSettings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		iFragment = (PreferenceFragment) iSettings.getFragmentManager().findFragmentByTag(PreferencesActivity.PreferencesFragment.class.getName());
		// open() returns only once this entry is enabled; later steps rely on the fragment having
		// reached that state.
		Host.runUntil(() -> iFragment.findPreference("deep-sleep-notifications").isEnabled());
	}

	private Preference click(String key) {
		ListView list = iFragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		Preference preference = iFragment.findPreference(key);
		// Finds the entry's position by identity in the adapter and clicks it with no view; a key
		// not in the list clicks nothing. The looper is drained either way.
		for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItem(i) == preference) list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		return preference;
	}

	private String summary(String key) {
		// Throws if the entry has no summary.
		return iFragment.findPreference(key).getSummary().toString();
	}

	/** Taps the entry, lets edit change the screen it opens, goes back and hands the result to the settings. */
	private <T extends Activity> Intent select(String key, Class<T> screen, Consumer<T> edit) throws Exception {
		click(key);
		Host.runUntil(() -> shadowOf(iSettings).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(iSettings).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), request.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, request).setup().get();
		edit.accept(activity);
		activity.onBackPressed();
		// The screen's result is handed to the settings activity as if the screen had returned, so
		// the settings store it. The request is returned for checks on its extras.
		shadowOf(iSettings).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return request;
	}

	/** Taps the rows at the positions of a list selection dialog, then its accept button. */
	private void choose(int... positions) {
		// Works on the most recent dialog. The rows are clicked on freshly built views, then
		// accept is pressed and the looper drained, so the choice is stored before the caller
		// reads it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.list);
		for (int position : positions) list.getAdapter().getView(position, null, list).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void switchAndDialogEntriesStoreTheChoiceAndShowItInTheSummary() throws Exception {
		open();
		// One tap leaves the switch off, and the stored value is false too.
		assertFalse(((SwitchPreference) click("foreground-service")).isChecked());
		assertFalse(iPrefs.getBoolean("foreground-service", true));

		assertEquals("Never", summary("reset-screen-on-time-when-unplugged-from"));
		click("reset-screen-on-time-when-unplugged-from");
		// Rows 0 and 1 are stored as "wall-charger,usb-cable", in that order, and summarised in
		// words.
		choose(0, 1);
		assertEquals("wall-charger,usb-cable", iPrefs.getString("reset-screen-on-time-when-unplugged-from", null));
		assertEquals("When unplugged from a wall charger or USB cable", summary("reset-screen-on-time-when-unplugged-from"));

		assertEquals("When the screen turns off", summary("auto-hide-previous-notification"));
		click("auto-hide-previous-notification");
		choose(2);
		assertEquals("never", iPrefs.getString("auto-hide-previous-notification", null));
		assertEquals("Never", summary("auto-hide-previous-notification"));
	}

	@Test
	public void buyMoreByAndDocumentEntries() throws Exception {
		open();
		// Clearing first means the state broadcast found below must come from tapping the buy
		// entry; get() fails if there is none.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		assertTrue(click("buy-it").isEnabled());
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> InAppPurchaseObserver.ACTION_PRO_VERSION_STATE_CHANGED.equals(intent.getAction())).findFirst().get();
		// The state extra false goes with the app not paid for and its ads still shown.
		assertFalse(answer.getBooleanExtra(InAppPurchaseObserver.EXTRA_STATE, true));
		assertFalse(Main.getInstance().hasPayedFor());
		assertTrue(Main.getInstance().isShowingAds());
		assertEquals(View.VISIBLE, iSettings.findViewById(R.id.ads).getVisibility());

		click("more-by-ryo-software");
		Intent store = shadowOf(iSettings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), store.getData());

		// Each row holds the entry key, the dialog title and the URL its web view must load.
		String[][] documents = {
				{ "user-data-policy", "User data policy", "https://developer.example/android-apps-privacy.html#user-data-policy" },
				{ "changelog", "Changes", "file:///android_asset/changelog.html" },
				{ "free-software-licenses", "Free software licenses", "file:///android_asset/licenses/licenses.html" } };
		for (String[] document : documents) {
			click(document[0]);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(document[1], shadowOf(dialog).getTitle().toString());
			assertEquals(document[2], shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl());
			// Dismissing makes the next entry's dialog the latest one.
			dialog.dismiss();
		}
	}

	@Test
	public void selectionScreenEntriesStoreTheirResultsAndSummaries() throws Exception {
		open();
		// The switch turns hiding on, and progress 2 is stored as 3 percent.
		select("hide-less-used-frequencies", IntegerSelectionActivity.class, screen -> {
			((Switch) screen.findViewById(R.id.checkbox)).performClick();
			((SeekBar) screen.findViewById(R.id.integer_selector)).setProgress(2);
		});
		assertTrue(iPrefs.getBoolean("hide-less-used-frequencies", false));
		assertEquals(3, iPrefs.getInt("hide-frequencies-with-usage-percent-less-of-value", 0));
		assertEquals("Frequencies used less than 3% of the time are hidden", summary("hide-less-used-frequencies"));

		// The screen opens at 50%. Progress 20 is stored as 30, and clicking the switch turns
		// these notifications off, which disables the two entries checked below.
		select("deep-sleep-notifications", IntegerSelectionActivity.class, screen -> {
			assertEquals("50%", text(screen, R.id.integer_value));
			((SeekBar) screen.findViewById(R.id.integer_selector)).setProgress(20);
			((Switch) screen.findViewById(R.id.checkbox)).performClick();
		});
		assertFalse(iPrefs.getBoolean("show-notifications-if-no-deep-sleep", true));
		assertEquals(30, iPrefs.getInt("min-deep-sleep-percent", 0));
		assertEquals("No notifications", summary("deep-sleep-notifications"));
		assertFalse(iFragment.findPreference("min-screen-off-time-needed-to-activate-notifications").isEnabled());
		assertFalse(iFragment.findPreference("screen-on-event").isEnabled());

		Intent runaway = select("cpu-speed-runaway-notifications", DoubleIntegerSelectionActivity.class, screen -> {
			assertEquals("300 MHz", text(screen, R.id.integer_value));
			assertFalse(((Switch) screen.findViewById(R.id.checkbox)).isChecked());
			((Switch) screen.findViewById(R.id.checkbox)).performClick();
			((SeekBar) screen.findViewById(R.id.integer_selector)).setProgress(6);
			((SeekBar) screen.findViewById(R.id.second_integer_selector)).setProgress(20);
			assertEquals("1708 MHz", text(screen, R.id.integer_value));
			assertEquals("30%", text(screen, R.id.second_integer_value));
		});
		// The screen is given eight speeds. Progress 6 picks the seventh, 1708, and the second
		// seek bar stores progress 20 as 30% as before.
		assertArrayEquals(new int[] { 300, 576, 768, 998, 1209, 1497, 1708, 2016 }, runaway.getIntArrayExtra("integer-values"));
		assertTrue(iPrefs.getBoolean("show-notifications-if-cpu-speed-runaway", false));
		assertEquals(1708, iPrefs.getInt("min-cpu-speed-runaway", 0));
		assertEquals(30, iPrefs.getInt("max-cpu-speed-runaway-percent", 0));
		assertEquals("Notify when the processor runs at 1708 MHz or faster for 30% of the screen off time or more", summary("cpu-speed-runaway-notifications"));
		// Turning runaway notifications on enables the screen-on event entry again after the
		// deep-sleep step disabled it.
		assertTrue(iFragment.findPreference("screen-on-event").isEnabled());

		select("min-screen-off-time-needed-to-activate-notifications", TimeIntervalSelectionActivity.class, screen -> {
			Spinner unit = screen.findViewById(R.id.interval_format);
			// The unit spinner's item id is the unit in milliseconds, and the screen opens on
			// minutes with a value of 5.
			assertEquals(60000L, unit.getSelectedItemId());
			assertEquals(5, ((NumberPicker) screen.findViewById(R.id.interval_value)).getValue());
			((NumberPicker) screen.findViewById(R.id.interval_value)).setValue(2);
			unit.setSelection(2);
		});
		// A value of 2 at unit position 2 is stored as 7200000 ms, 2 × 3600000, and the summary
		// states it as 2 hours.
		assertEquals(7200000L, iPrefs.getLong("min-screen-off-time-needed-to-activate-notifications", 0));
		assertEquals("Only after the screen was off for 2 hours or more", summary("min-screen-off-time-needed-to-activate-notifications"));

		select("screen-on-event", ListSelectionActivity.class, screen -> {
			ListView list = screen.findViewById(R.id.list);
			list.getAdapter().getView(1, null, list).performClick();
		});
		// Row 1 is stored as "user-present".
		assertEquals("user-present", iPrefs.getString("screen-on-event", null));
		assertEquals("The device is unlocked", summary("screen-on-event"));
	}

	@Test
	public void sevenVersionTapsAskForAccountsThenTheKeyIsRefused() throws Exception {
		open();
		// Six taps request nothing; the seventh asks for the accounts permission.
		for (int i = 0; i < 6; i++) click("app-version");
		assertNull(shadowOf(iSettings).getLastRequestedPermission());
		click("app-version");
		ShadowActivity.PermissionsRequest permission = shadowOf(iSettings).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.GET_ACCOUNTS }, permission.requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// Answers the request as granted (0), and the settings then start an activity for a
		// result. An account is added before that result is delivered, so the registration dialog
		// that follows preselects it.
		iSettings.onRequestPermissionsResult(permission.requestCode, permission.requestedPermissions, new int[] { 0 });
		Intent chooser = shadowOf(iSettings).getNextStartedActivityForResult().intent;
		shadowOf(AccountManager.get(iSettings)).addAccount(new Account("user@example.com", "com.google"));
		shadowOf(iSettings).receiveResult(chooser, Activity.RESULT_OK, new Intent());

		AlertDialog registration = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(registration instanceof RegistrationDialog);
		assertEquals("user@example.com", ((Spinner) registration.findViewById(R.id.spinner)).getSelectedItem().toString());
		View accept = registration.getButton(AlertDialog.BUTTON_POSITIVE);
		// Accept stays disabled until a key is typed.
		assertFalse(accept.isEnabled());
		((EditText) registration.findViewById(R.id.text)).setText("ABCD-1234");
		// The typed key is stored even though it is refused. The toast is shown, the dialog stays
		// open, ads stay on and the version summary reads 5.2.
		accept.performClick();
		assertEquals("The registration key isn't valid", ShadowToast.getTextOfLatestToast());
		assertEquals("ABCD-1234", iPrefs.getString("pro-key", null));
		assertTrue(registration.isShowing());
		assertTrue(Main.getInstance().isShowingAds());
		assertEquals("5.2", summary("app-version"));
	}
}
