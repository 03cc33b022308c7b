/*
 * Robolectric tests of the consent screen, MainActivity's frequency list, ProgressDialogViewer, an
 * unreadable time_in_state, the counters reset and restore, and the less-used row with its
 * selection screen. startMain stores consent and brings uptime to exactly one hour when the screen
 * service starts. It then loads the list five minutes later, and waitLoaded waits for the swipe
 * refresh to end. After each test, only time_in_state is copied back from stubs/sysfs.
 */
package com.briravex.cpustatsreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import com.briravex.dialogs.ProgressDialogViewer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The consent screen, the main list, counters reset and restore, and the less-used row. Animations
 * move Robolectric's clock by under a second while a list loads, so uptime texts are chosen to be
 * whole minutes plus that slack.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final Path TIME_IN_STATE = Paths.get("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state");
	/**
	 * Expected rows for 65 minutes of uptime, 3900000 ms. For example, 2016 MHz has 89000 ms,
	 * 2.3%. Deep sleep is 3900000 minus the 1500000 ms of frequency time, so 2400000 ms, 40
	 * minutes or 61.5%. Rows run from highest to lowest frequency, with deep sleep last.
	 */
	static final List<String> ROWS = Arrays.asList(
			"2016 MHz | 2.3% | 1 minute and 29 seconds |",
			"1708 MHz | 0.2% | 9 seconds |",
			"1497 MHz | 2.5% | 1 minute and 38 seconds |",
			"1209 MHz | 3.2% | 2 minutes and 4 seconds |",
			"998 MHz | 4.2% | 2 minutes and 42 seconds |",
			"768 MHz | 4.7% | 3 minutes and 3 seconds |",
			"576 MHz | 5.5% | 3 minutes and 35 seconds |",
			"300 MHz | 15.9% | 10 minutes and 20 seconds |",
			"Deep sleep | 61.5% | 40 minutes |");

	@After
	public void restoreSysfs() throws Exception {
		Files.copy(Paths.get("stubs/sysfs/cpu0/cpufreq/stats/time_in_state"), TIME_IN_STATE, StandardCopyOption.REPLACE_EXISTING);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Consent given; the screen service starts at 1 h of uptime and the list loads 5 minutes later. */
	static ActivityController<MainActivity> startMain() throws Exception {
		AdsUtilities.setCookiesConsentObtained(RuntimeEnvironment.getApplication());
		// Advances by whatever is left to reach 3600000 ms of elapsed realtime, whatever the clock
		// started at.
		ShadowSystemClock.advanceBy(Duration.ofMillis(3600000 - SystemClock.elapsedRealtime()));
		// The activity is only created here, so the service starts at one hour and the list is
		// loaded at 1 hour 5 minutes by the later resume.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
		Host.runStartedServices();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		main.start().postCreate(null).resume();
		waitLoaded(main.get());
		return main;
	}

	static void waitLoaded(Activity main) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		SwipeRefreshLayout swipe = main.findViewById(R.id.swype);
		// Host.runUntil stops after 1000 rounds without failing, so a load that never ends shows
		// up in the caller's assertions.
		Host.runUntil(() -> !swipe.isRefreshing());
	}

	static List<String> rows(Activity main) {
		return Host.rows((ListView) main.findViewById(R.id.speeds_data_list));
	}

	static void accept() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Formats a wall time with the application's date and time formats, joined by a space, to
	 * match the list's "since" text.
	 */
	private static String since(long wall_time) {
		Date date = new Date(wall_time);
		return android.text.format.DateFormat.getDateFormat(RuntimeEnvironment.getApplication()).format(date) + " "
				+ android.text.format.DateFormat.getTimeFormat(RuntimeEnvironment.getApplication()).format(date);
	}

	/**
	 * Accepts either bound, because the formatted minute can change between the earliest and
	 * latest possible start times.
	 */
	private static void assertSince(String expected_format, String actual, long earliest, long latest) {
		assertTrue(actual, actual.equals(String.format(expected_format, since(earliest))) || actual.equals(String.format(expected_format, since(latest))));
	}

	@Test
	public void consentAcceptStoresItAndTheListLoads() throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.runStartedServices();
		Intent consent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), consent.getComponent().getClassName());
		ActivityController<HtmlActivity> html = Robolectric.buildActivity(HtmlActivity.class, consent).setup();
		// The consent screen loads the cookies policy from the app's assets, and the list stays
		// empty until it is accepted.
		assertEquals("file:///android_asset/cookies_policy.html", shadowOf((android.webkit.WebView) html.get().findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals(0, rows(main.get()).size());
		html.get().findViewById(R.id.accept_button).performClick();
		assertTrue(html.get().isFinishing());
		assertTrue(prefs().getBoolean("cookies-consent-obtained", false));
		html.pause().stop().destroy();
		main.pause().resume();
		waitLoaded(main.get());
		// This list loads at about one hour of uptime, so 89000 ms is 2.5% rather than 2.3%.
		assertEquals("2016 MHz | 2.5% | 1 minute and 29 seconds |", rows(main.get()).get(0));
	}

	@Test
	public void consentExitFinishesEveryScreen() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<HtmlActivity> html = Robolectric.buildActivity(HtmlActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		html.get().findViewById(R.id.cancel_button).performClick();
		assertTrue(html.get().isFinishing());
		// The default is true, so false means the refusal was stored as false.
		assertFalse(prefs().getBoolean("cookies-consent-obtained", true));
		html.pause().stop().destroy();
		main.pause().resume();
		assertTrue(main.get().isFinishing());
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		assertEquals(0, rows(main.get()).size());
	}

	@Test
	public void listShowsCore0TimesDeepSleepLastThenScreenRows() throws Exception {
		// Bounds the wall time at which the screen service started, five minutes before the load,
		// with one second of slack for the animations.
		long earliest = System.currentTimeMillis() - 301000;
		ActivityController<MainActivity> main = startMain();
		long latest = System.currentTimeMillis() - 300000;
		List<String> rows = rows(main.get());
		assertEquals(ROWS, rows.subList(0, 9));
		// 9 frequency and deep-sleep rows, then the screen-count row and the uptime row.
		assertEquals(11, rows.size());
		assertSince("Screen turned on 1 time since %s |", rows.get(9), earliest, latest);
		assertSince("Total uptime: 1 hour and 5 minutes | Screen on time since %s: 5 minutes |", rows.get(10), earliest, latest);
		assertEquals(View.GONE, main.get().findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void progressDialogShowsAgainAfterACancelOrItsActivitysEnd() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		ProgressDialogViewer.show(first.get(), "One", true);
		// Cancelling the dialog must not stop a later show on the same activity from displaying.
		ShadowDialog.getLatestDialog().cancel();
		ProgressDialogViewer.show(first.get(), "Two", true);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// After the first activity is destroyed, showing on a second one must create a new dialog.
		// The dialog is hidden before the assertion so it is not left open if the assertion fails.
		first.destroy();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialogViewer.show(second, "Three");
		boolean replaced = (ShadowDialog.getLatestDialog() != shown) && ShadowDialog.getLatestDialog().isShowing();
		ProgressDialogViewer.hide(second);
		assertTrue(replaced);
	}

	@Test
	public void unreadableTimeInStateShowsTheErrorAndTheEmptyView() throws Exception {
		// The file is deleted for this test; the @After method copies it back.
		Files.delete(TIME_IN_STATE);
		ActivityController<MainActivity> main = startMain();
		assertEquals(0, rows(main.get()).size());
		assertEquals("The processor's frequency statistics are empty or can't be read", ((TextView) main.get().findViewById(R.id.error_description)).getText().toString());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void resetStoresTheBaselineThenRestoreClearsIt() throws Exception {
		MainActivity main = startMain().get();
		// Opens the counters menu and confirms, which resets the counters.
		shadowOf(main).clickMenuItem(R.id.counters);
		accept();
		waitLoaded(main);
		SharedPreferences baseline = main.getSharedPreferences("cpu-history", 0);
		// The baseline stores milliseconds per MHz key, deep sleep under "0" (40 minutes) and
		// screen-on time (5 minutes). Its 10 entries are 8 frequencies plus those two.
		assertEquals(89000L, baseline.getLong("2016", 0));
		assertEquals(620000L, baseline.getLong("300", 0));
		assertEquals(40, baseline.getLong("0", 0) / 60000);
		assertEquals(5, baseline.getLong("screen-on-time", 0) / 60000);
		assertEquals(10, baseline.getAll().size());

		// Raises the 2016 MHz count by 36000 units, 360000 ms or 6 minutes.
		Files.write(TIME_IN_STATE, new String(Files.readAllBytes(TIME_IN_STATE)).replace("2016000 8900", "2016000 44900").getBytes());
		// After an hour, 360000 ms is 10.0% of 3600000 ms, 1708 MHz gains nothing, and deep sleep
		// is 3240000 ms, 54 minutes or 90.0%.
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		main.onRefresh();
		waitLoaded(main);
		List<String> rows = rows(main);
		assertEquals("2016 MHz | 10.0% | 6 minutes |", rows.get(0));
		assertEquals("1708 MHz | 0.0% | 0 seconds |", rows.get(1));
		assertTrue(rows.get(8), rows.get(8).startsWith("Deep sleep | 90.0% | 54 minutes"));
		// The pattern allows a few seconds of animation slack after the hour.
		assertTrue(rows.get(10), rows.get(10).matches("Total uptime: 2 hours, 5 minutes.* \\| Uptime since the counters reset: 1 hour( and \\d seconds?)? \\| .*"));

		shadowOf(main).clickMenuItem(R.id.counters);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the counters menu restores the counters.
		assertEquals("Restore counters", menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		accept();
		waitLoaded(main);
		// Restore removes every numeric key; other keys may remain.
		assertNull(baseline.getAll().keySet().stream().filter(key -> key.matches("\\d+")).findAny().orElse(null));
		// Full counts again: 449000 ms is 7 minutes 29 seconds and 6.0% of the 7500000 ms of
		// uptime.
		assertEquals("2016 MHz | 6.0% | 7 minutes and 29 seconds |", rows(main).get(0));
	}

	@Test
	public void lessUsedRowOpensItsSelectionAndTheListFollowsTheResult() throws Exception {
		// Frequencies under 1% are hidden, which moves 1708 MHz (0.2%) into a summary row.
		ApplicationPreferences.putBoolean("hide-less-used-frequencies", true);
		ApplicationPreferences.putInteger("hide-frequencies-with-usage-percent-less-of-value", 1);
		ActivityController<MainActivity> main = startMain();
		ListView list = main.get().findViewById(R.id.speeds_data_list);
		List<String> rows = rows(main.get());
		// Still 11 rows: 7 frequencies, deep sleep, the summary row at index 8 and the two screen
		// rows.
		assertEquals(11, rows.size());
		assertFalse(rows.contains(ROWS.get(1)));
		assertEquals("Less used frequencies (1) | 1708 MHz | Each one used less than 1% of the time. Tap to change. |", rows.get(8));
		list.getAdapter().getView(8, null, list).performClick();
		Host.runUntil(() -> shadowOf(main.get()).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		ActivityController<IntegerSelectionActivity> selection = Robolectric.buildActivity(IntegerSelectionActivity.class, request).setup();
		SeekBar seekbar = selection.get().findViewById(R.id.integer_selector);
		// The value shown is progress plus one, so 0 to 14 covers 1% to 15%, and progress 4 shows
		// 5%.
		assertEquals(14, seekbar.getMax());
		assertEquals("1%", ((TextView) selection.get().findViewById(R.id.integer_value)).getText().toString());
		seekbar.setProgress(4);
		assertEquals("5%", ((TextView) selection.get().findViewById(R.id.integer_value)).getText().toString());
		Switch on = selection.get().findViewById(R.id.checkbox);
		assertEquals("Less used frequencies are hidden", on.getText().toString());
		on.performClick();
		assertEquals("Every frequency is shown", on.getText().toString());
		// Going back ends the selection with RESULT_OK and the chosen values.
		selection.get().onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(selection.get()).getResultCode());

		main.pause();
		// Delivers the result while MainActivity is paused, as when it returns from the selection
		// screen.
		shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(selection.get()).getResultIntent());
		main.resume();
		// The result saves the preferences without starting a refresh.
		assertFalse(((SwipeRefreshLayout) main.get().findViewById(R.id.swype)).isRefreshing());
		assertFalse(prefs().getBoolean("hide-less-used-frequencies", true));
		assertEquals(5, prefs().getInt("hide-frequencies-with-usage-percent-less-of-value", 0));
		// The list matches the earlier rows without the summary row, so the 1708 MHz row is not
		// among them.
		rows.remove(8);
		assertEquals(rows, rows(main.get()));
	}
}
