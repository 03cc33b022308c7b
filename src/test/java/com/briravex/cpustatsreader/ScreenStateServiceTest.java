/*
 * Drives ScreenStateService with screen, unlock and power broadcasts while moving the Robolectric
 * clock, then checks the counters in its reply broadcast and the big text of its notification.
 * send() and after() always drain the main looper, so the service has handled each event before
 * the next step. startService() returns the elapsed time the counters should start from, and
 * reply() is shared with ReceiversTest. Each test begins an hour into the clock with the screen
 * reported off and ends by sending a screen-off broadcast.
 */
package com.briravex.cpustatsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The app's own classes are instrumented so that their wall clock is the Robolectric clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.briravex")
public class ScreenStateServiceTest {
	private static final String COUNTING = "Counting the screen on time\n\n";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void screenOff() {
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// With the screen reported off, counting begins only at the first screen-on broadcast; the
		// recreated-service test switches it on instead.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
	}

	/** A screen-on service keeps its per-minute refresh queued, so each test ends with the screen off. */
	@After
	public void screenOffAfter() {
		send(Intent.ACTION_SCREEN_OFF);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void after(int minutes) {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		idle();
	}

	void send(String action) {
		app.sendBroadcast(new Intent(action));
		idle();
	}

	long startService() {
		// Read before the start. The clock doesn't move during the start, so this equals the
		// EXTRA_START_COUNTERS_TIME the service reports.
		long start = SystemClock.elapsedRealtime();
		ScreenStateService.startService(app);
		Host.runStartedServices();
		idle();
		return start;
	}

	static Intent reply() {
		Application app = RuntimeEnvironment.getApplication();
		// Broadcasts already recorded are skipped, and the newest matching one from the request
		// onward is returned, so an older reply is never taken for this one.
		int before = shadowOf(app).getBroadcastIntents().size();
		ScreenStateService.requestScreenOnInfo(app);
		idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= before; i--)
			if (ScreenStateService.ACTION_NOTIFYING_SCREEN_ON_INFO.equals(sent.get(i).getAction())) return sent.get(i);
		throw new AssertionError("no reply from ScreenStateService");
	}

	String notificationText() {
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
		// Returns null when no notification with this id is posted, which is how the tests see it
		// removed.
		return (notification == null) ? null : notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
	}

	String at(long time) {
		Date date = new Date(time);
		// Formats the moment with the app's date format and time format, joined by a space, as the
		// expected notification texts need.
		return DateFormat.getDateFormat(app).format(date) + " " + DateFormat.getTimeFormat(app).format(date);
	}

	@Test
	public void countsScreenOnsAnswersRequestAndForwardsEvents() {
		long start = startService();
		send(Intent.ACTION_SCREEN_ON);
		after(3);
		// A second screen-on while the screen is already on is forwarded but not counted, since
		// the lit count below stays 2.
		send(Intent.ACTION_SCREEN_ON);
		after(2);
		send(Intent.ACTION_SCREEN_OFF);
		after(4);
		send(Intent.ACTION_SCREEN_ON);
		send(Intent.ACTION_USER_PRESENT);
		after(1);
		Intent reply = reply();
		assertEquals(SystemClock.elapsedRealtime(), reply.getLongExtra(ScreenStateService.EXTRA_TOTAL_TIME, -1));
		assertEquals(start, reply.getLongExtra(ScreenStateService.EXTRA_START_COUNTERS_TIME, -1));
		// Six minutes: 3 + 2 from the first on period up to the screen-off, plus 1 after the last
		// screen-on.
		assertEquals(6 * 60000L, reply.getLongExtra(ScreenStateService.EXTRA_SCREEN_ON_TIME, -1));
		assertEquals(2, reply.getIntExtra(ScreenStateService.EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT, -1));
		assertEquals(2, reply.getIntExtra(ScreenStateService.EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT_TODAY, -1));
		// This reply carries no "today" time extra; only the midnight test below expects one.
		assertFalse(reply.hasExtra(ScreenStateService.EXTRA_SCREEN_ON_TIME_TODAY));
		List<String> forwarded = new ArrayList<String>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			assertEquals(EventsProcessorService.class.getName(), intent.getComponent().getClassName());
			// Each forwarded action is the processor's class name, one separator character, then
			// the event name; the substring keeps only the event name.
			forwarded.add(intent.getAction().substring(EventsProcessorService.class.getName().length() + 1));
		}
		assertEquals(Arrays.asList("SCREEN_ON", "SCREEN_ON", "SCREEN_OFF", "SCREEN_ON", "USER_PRESENT"), forwarded);
	}

	@Test
	public void notificationShowsCountersUntilTurnedOff() {
		long start = startService();
		send(Intent.ACTION_SCREEN_ON);
		after(3);
		send(Intent.ACTION_SCREEN_OFF);
		after(2);
		ApplicationPreferences.putBoolean("foreground-service", true);
		idle();
		// Five minutes awake are the 3 with the screen on plus the 2 after it turned off since the
		// start; the screen was on for 3 of them and lit once.
		assertEquals(COUNTING + "Screen on for more than 3 minutes since " + at(start) + " (turned on 1 time)\n\n"
				+ "Device awake for more than 5 minutes since " + at(start), notificationText());
		ApplicationPreferences.putBoolean("foreground-service", false);
		idle();
		assertNull(notificationText());
	}

	@Test
	public void unpluggingFromAChosenChargerResetsOnlyTheNotificationCounters() {
		// The sticky battery broadcast reports a USB connection. With only the wall and wireless
		// chargers chosen, the first unplugging below leaves the notification counters as they
		// are.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		ApplicationPreferences.putString("reset-screen-on-time-when-unplugged-from", "wall-charger,wireless-charger");
		long start = startService();
		send(Intent.ACTION_SCREEN_ON);
		after(3);
		send(Intent.ACTION_SCREEN_OFF);
		after(1);
		send(Intent.ACTION_POWER_CONNECTED);
		send(Intent.ACTION_POWER_DISCONNECTED);
		assertEquals(COUNTING + "Screen on for more than 3 minutes since " + at(start) + " (turned on 1 time)\n\n"
				+ "Device awake for more than 4 minutes since " + at(start), notificationText());
		// Once usb-cable is chosen, the next unplugging restarts the notification's counters from
		// that moment. The reply's totals stay at 3 minutes and one lighting.
		ApplicationPreferences.putString("reset-screen-on-time-when-unplugged-from", "wall-charger,usb-cable");
		after(1);
		long unplugged = SystemClock.elapsedRealtime();
		send(Intent.ACTION_POWER_DISCONNECTED);
		Intent reply = reply();
		assertEquals(3 * 60000L, reply.getLongExtra(ScreenStateService.EXTRA_SCREEN_ON_TIME, -1));
		assertEquals(1, reply.getIntExtra(ScreenStateService.EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT, -1));
		assertEquals(COUNTING + "Screen on for less than 1 minute since " + at(unplugged) + "\n\n"
				+ "Device awake for less than 1 minute since " + at(unplugged), notificationText());
	}

	@Test
	public void todayCountersStartAgainAtLocalMidnight() {
		Calendar calendar = Calendar.getInstance();
		// Adding a day and clearing the time fields gives a local midnight in the future; the wall
		// clock is then set 30 minutes before it.
		calendar.setTimeInMillis(SystemClock.uptimeMillis() + 3600000L);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long midnight = calendar.getTimeInMillis();
		SystemClock.setCurrentTimeMillis(midnight - 30 * 60000L);
		startService();
		after(20);
		send(Intent.ACTION_SCREEN_ON);
		after(20);
		send(Intent.ACTION_SCREEN_OFF);
		after(5);
		send(Intent.ACTION_SCREEN_ON);
		after(1);
		send(Intent.ACTION_SCREEN_OFF);
		Intent reply = reply();
		// The screen is on from 10 minutes before midnight to 10 after, then for 1 minute from 15
		// after. That is 21 minutes in all, 11 of them today, and only the second lighting falls
		// after midnight.
		assertEquals(21 * 60000L, reply.getLongExtra(ScreenStateService.EXTRA_SCREEN_ON_TIME, -1));
		assertEquals(11 * 60000L, reply.getLongExtra(ScreenStateService.EXTRA_SCREEN_ON_TIME_TODAY, -1));
		assertEquals(2, reply.getIntExtra(ScreenStateService.EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT, -1));
		assertEquals(1, reply.getIntExtra(ScreenStateService.EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT_TODAY, -1));
		// The awake time here counts from midnight: 16 minutes, up to the last screen-off.
		assertEquals(COUNTING + "Screen on for more than 11 minutes today (turned on 1 time)\n\n"
				+ "Device awake for more than 16 minutes since " + at(midnight), notificationText());
		ApplicationPreferences.putBoolean("foreground-service-notification-shows-today-screen-on-time", false);
		idle();
		// With the today option off, the counters go back to the service start: 21 minutes on, lit
		// twice, and 46 = 30 + 16 minutes awake.
		assertEquals(COUNTING + "Screen on for more than 21 minutes since " + at(midnight - 30 * 60000L) + " (turned on 2 times)\n\n"
				+ "Device awake for more than 46 minutes since " + at(midnight - 30 * 60000L), notificationText());
	}

	@Test
	public void aRecreatedServiceKeepsRefreshingItsNotificationEachMinute() {
		// Here the screen is reported on. The recreated service counts one lighting although no
		// screen-on broadcast follows its creation.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		ServiceController<ScreenStateService> first = Robolectric.buildService(ScreenStateService.class).create();
		send(Intent.ACTION_SCREEN_OFF);
		// The first instance sees a screen-off and is destroyed before the second one is created;
		// only the second instance's start time is checked.
		first.destroy();
		after(2);
		long now = System.currentTimeMillis();
		// Rounds the wall clock up to the next whole minute, e.g. 125000 ms becomes 180000.
		SystemClock.setCurrentTimeMillis(now - now % 60000L + 60000L);
		long start = SystemClock.elapsedRealtime();
		Robolectric.buildService(ScreenStateService.class).create();
		after(3);
		// Three minutes shown after three minutes of clock means the recreated service updated the
		// text after its creation.
		assertEquals(COUNTING + "Screen on for more than 3 minutes since " + at(start) + " (turned on 1 time)\n\n"
				+ "Device awake for more than 3 minutes since " + at(start), notificationText());
	}
}
