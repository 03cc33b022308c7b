/*
 * Tests the notifications that follow screen off and on. Screen off stores core 0's history in
 * "cpu-screen-off-history". On the next screen on, notification 101 is expected when deep sleep
 * fell under 50% or time at or above a runaway speed reached its limit, and only once the screen
 * was off long enough. Each case rewrites time_in_state with added units and moves the clock
 * before sending the screen-on broadcast. Before each test, the clock gains an hour, the screen is
 * non-interactive and ScreenStateService starts; afterwards sysfs is restored.
 */
package com.briravex.cpustatsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Screen events reach EventsProcessorService through ScreenStateService, as on the phone. */
@RunWith(RobolectricTestRunner.class)
public class EventsProcessorServiceTest {
	/**
	 * Frequencies as written to time_in_state. Their units start at the values of the unchanged
	 * file.
	 */
	private static final int[] KHZ = { 300000, 576000, 768000, 998400, 1209600, 1497600, 1708800, 2016000 };
	private static final String OFF_10 = "The screen was off for 10 minutes\n\n";
	/**
	 * Counts in 10 ms units that grow within a test through on, so each screen-off period's
	 * difference is the added amount. JUnit creates a new instance per test, which resets them.
	 */
	private final int[] units = { 62000, 21500, 18300, 16200, 12400, 9800, 900, 8900 };
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startScreenStateService() {
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		ScreenStateService.startService(app);
		Host.runStartedServices();
	}

	@After
	public void restoreSysfs() throws Exception {
		Host.restoreSysfs();
	}

	/**
	 * Broadcasts the action, idles the main looper to deliver it, then creates any service the
	 * receiver started.
	 */
	void event(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		Host.runStartedServices();
	}

	void off() {
		event(Intent.ACTION_SCREEN_OFF);
	}

	/** Adds (frequency index, time_in_state units) pairs to core 0's counters, then turns the screen on after minutes. */
	Notification on(int minutes, int... added) throws Exception {
		StringBuilder text = new StringBuilder();
		// Adds each (index, units) pair to the running counts before the whole file is rewritten.
		for (int i = 0; i < added.length; i += 2) units[added[i]] += added[i + 1];
		for (int i = 0; i < KHZ.length; i++) text.append(KHZ[i]).append(' ').append(units[i]).append('\n');
		Host.writeSysfs("cpu0/cpufreq/stats/time_in_state", text.toString());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		event(Intent.ACTION_SCREEN_ON);
		return notification();
	}

	Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
	}

	static String text(Notification notification) {
		// Null when no notification is posted.
		return (notification == null) ? null : notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
	}

	@Test
	public void screenOffSavesCore0HistoryAndScreenOnNotifiesLowDeepSleep() throws Exception {
		off();
		Map<String, Long> saved = new HashMap<String, Long>();
		int[] mhz = { 300, 576, 768, 998, 1209, 1497, 1708, 2016 };
		// Stored values are milliseconds keyed by MHz as strings, 10 times each unit count. Key
		// "0" is deep sleep, uptime minus 1500000 ms.
		for (int i = 0; i < mhz.length; i++) saved.put(Integer.toString(mhz[i]), 10L * units[i]);
		saved.put("0", SystemClock.elapsedRealtime() - 1500000L);
		assertEquals(saved, app.getSharedPreferences("cpu-screen-off-history", Context.MODE_PRIVATE).getAll());
		// Adding 40000 units gives 400000 ms at 300 MHz out of 600000 ms off, so deep sleep is
		// 200000 ms, 33%.
		Notification notification = on(10, 0, 40000);
		assertEquals("The screen was off for 10 minutes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(OFF_10 + "The processor was in deep sleep only 33% of the time (minimum 50%)", text(notification));
		off();
		// With the default setting, turning the screen off removes the previous notification.
		assertNull(notification());
		// With "user-present", screen on posts nothing, and the notification waits for
		// ACTION_USER_PRESENT.
		ApplicationPreferences.putString("screen-on-event", "user-present");
		assertNull(on(10, 0, 40000));
		event(Intent.ACTION_USER_PRESENT);
		assertEquals(OFF_10 + "The processor was in deep sleep only 33% of the time (minimum 50%)", text(notification()));
	}

	@Test
	public void deepSleepAndRunawayThresholdsAfterTheMinimumScreenOffTime() throws Exception {
		ApplicationPreferences.putBoolean("show-notifications-if-cpu-speed-runaway", true);
		ApplicationPreferences.putInteger("min-cpu-speed-runaway", 1497);
		ApplicationPreferences.putInteger("max-cpu-speed-runaway-percent", 20);
		off();
		// Adding 60000 units at 2016 MHz fills all 600000 ms: no deep sleep and 100% at or above
		// 1497 MHz.
		assertEquals(OFF_10 + "The processor never went into deep sleep (minimum 50%)\n\n"
				+ "The processor ran at 1497 MHz or faster all the time", text(on(10, 7, 60000)));
		off();
		// Adding 180000 ms plus 120000 ms leaves deep sleep at exactly 50%, which is not reported.
		// The 120000 ms at 1497 MHz is 20%, equal to the limit, and is reported.
		assertEquals(OFF_10 + "The processor ran at 1497 MHz or faster 20% of the time (limit 20%)", text(on(10, 0, 18000, 5, 12000)));
		off();
		// Adding 114000 ms at 1708 MHz is 19%, under the limit, and deep sleep is 51%, so nothing
		// is posted.
		assertNull(on(10, 0, 18000, 6, 11400));
		off();
		// Four minutes is under the minimum screen-off time, so nothing is posted even at full
		// 2016 MHz use.
		assertNull(on(4, 7, 24000));
	}

	@Test
	public void previousNotificationIsHiddenAsItsPreferenceSays() throws Exception {
		// With "never", the first notification stays through the next off and on. The second on
		// leaves deep sleep at 50%, so the one found is the old notification.
		ApplicationPreferences.putString("auto-hide-previous-notification", "never");
		off();
		assertNotNull(on(10, 0, 40000));
		off();
		assertNotNull(on(10, 0, 30000));
		ApplicationPreferences.putString("auto-hide-previous-notification", "on-screen-on-and-min-time-transcurred");
		off();
		// After only 4 minutes off the old notification stays. After 10 minutes with deep sleep at
		// 50%, it is hidden and nothing replaces it.
		assertNotNull(on(4, 7, 24000));
		off();
		assertNull(on(10, 0, 30000));
	}
}
