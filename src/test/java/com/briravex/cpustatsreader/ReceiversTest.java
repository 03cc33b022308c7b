/*
 * Sends boot-completed and package-replaced broadcasts through the app under Robolectric and
 * checks what the receivers leave in the "cpu-history" preferences and in ApplicationPreferences.
 * Each test goes through system() and then reads the counting start time from the screen-state
 * service's reply, which ScreenStateServiceTest.reply() fetches.
 */
package com.briravex.cpustatsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The system's broadcasts reach the receivers the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void upAnHour() {
		// Moving the clock an hour on keeps elapsedRealtime well above zero. A start time taken
		// from the current clock can then be told apart from the 0 expected after boot.
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
	}

	void system(String action) {
		app.sendBroadcast(new Intent(action));
		// The first idle lets the receiver run. After Host.runStartedServices, the second idle
		// drains whatever that step posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		Host.runStartedServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static long startCountersTime() {
		// The default -1 differs from both 0 and any elapsed time, so a reply without the extra
		// fails the asserts.
		return ScreenStateServiceTest.reply().getLongExtra(ScreenStateService.EXTRA_START_COUNTERS_TIME, -1);
	}

	SharedPreferences baseline() {
		return app.getSharedPreferences("cpu-history", Context.MODE_PRIVATE);
	}

	@Test
	public void bootCompletedDropsTheBaselineAndLegacyKeysAndCountsFromBoot() {
		// Only "screen-on-time" may survive the boot, and then only with the value -1; the other
		// two keys must be gone.
		baseline().edit().putLong("300", 5000L).putLong("0", 9000L).putLong("screen-on-time", 7000L).commit();
		ApplicationPreferences.putLong("last-cpu-history-reset-time", 20000L);
		ApplicationPreferences.putLong("last-cpu-history-reset-time-300", 4000L);
		system(Intent.ACTION_BOOT_COMPLETED);
		Map<String, Long> cleared = new HashMap<String, Long>();
		cleared.put("screen-on-time", -1L);
		assertEquals(cleared, baseline().getAll());
		assertFalse(ApplicationPreferences.hasKey("last-cpu-history-reset-time"));
		assertFalse(ApplicationPreferences.hasKey("last-cpu-history-reset-time-300"));
		assertEquals(0L, startCountersTime());
	}

	@Test
	public void packageReplacedMigratesLegacyKeysIntoTheBaselineAndStartsCounting() {
		ApplicationPreferences.putLong("last-cpu-history-reset-time", 20000L);
		ApplicationPreferences.putLong("last-cpu-history-reset-time-1497", 4000L);
		ApplicationPreferences.putLong("last-cpu-history-reset-time-2016", 3000L);
		long started = SystemClock.elapsedRealtime();
		system(Intent.ACTION_MY_PACKAGE_REPLACED);
		// Moving the clock after the broadcast shows that the reported start is fixed when the
		// broadcast is handled, not when the reply is built.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		Map<String, ?> migrated = baseline().getAll();
		// The expected 13000 is 20000 minus the two suffixed values, 4000 and 3000.
		assertEquals(13000L, migrated.get("0"));
		assertEquals(4000L, migrated.get("1497"));
		assertEquals(3000L, migrated.get("2016"));
		// Four entries: the three checked above plus one whose value isn't checked here.
		assertEquals(4, migrated.size());
		for (String key : ApplicationPreferences.getKeys()) assertFalse(key, key.startsWith("last-cpu-history-reset-time"));
		assertEquals(started, startCountersTime());
	}
}
