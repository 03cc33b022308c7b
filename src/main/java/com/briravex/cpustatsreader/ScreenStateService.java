/*
 * Measures how long and how often the screen is lit, both since a start point and since local
 * midnight, and publishes the figures by broadcast and in a foreground notification. The inner
 * receiver turns system screen, power, request and preference intents into messages on one static
 * handler. The handler calls the synchronized methods of whichever service instance currently owns
 * it. Two sets of counters are kept: one for the broadcast reply and one for the notification, and
 * only the notification set is reset when the device is unplugged from chosen chargers. While the
 * screen is on, the notification is redrawn at the start of each minute.
 */
package com.briravex.cpustatsreader;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.briravex.utilities.CachedSharedPreferences;
import com.briravex.utilities.DateTimeUtilities;
import com.briravex.utilities.EnhancedBroadcastReceiver;
import com.briravex.utilities.EnhancedHandler;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.PowerUtilities;
import com.briravex.utilities.ServiceNotification;
import com.briravex.utilities.ServiceUtilities;
import com.briravex.utilities.TimeUtilities;

public class ScreenStateService extends Service {

	/**
	 * Keys for the extras of the ACTION_NOTIFYING_SCREEN_ON_INFO reply. Times come from the
	 * TimeUtilities elapsed clock, in milliseconds.
	 */
	public static final String EXTRA_TOTAL_TIME = "total-time";
	public static final String EXTRA_START_COUNTERS_TIME = "start-counters-time";
	public static final String EXTRA_SCREEN_ON_TIME = "screen-on-time";
	public static final String EXTRA_SCREEN_ON_TIME_TODAY = "screen-on-time-today";
	public static final String EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT = "screen-on-number-of-times-lit";
	public static final String EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT_TODAY = "screen-on-number-of-times-lit-today";
	/**
	 * Set only by startService(context, true) from onBootCompleted, and read back in
	 * onStartCommand.
	 */
	private static final String EXTRA_RUNNING_FROM_BOOT_SEQUENCE = "running-from-boot-sequence";

	/**
	 * The receiver listens for this action and answers with an ACTION_NOTIFYING_SCREEN_ON_INFO
	 * broadcast.
	 */
	private static final String ACTION_REQUEST_FOR_SCREEN_ON_INFO = ScreenStateService.class.getName() + ".REQUEST_FOR_SCREEN_ON_INFO";
	public static final String ACTION_NOTIFYING_SCREEN_ON_INFO = ScreenStateService.class.getName() + ".NOTIFYING_SCREEN_ON_INFO";

	/**
	 * Static so that one handler is reused across service instances; onCreate and onDestroy swap
	 * its owner.
	 */
	private static ScreenStateServiceHandler iHandler = null;

	private ScreenStateServiceNotification iNotification;
	private ScreenStateServiceBroadcastReceiver iReceiver;

	private boolean iRunningFromBootSequence = false;

	/**
	 * Elapsed-clock timestamps. iToday is a moment within the day that today's counters belong to,
	 * and day changes are found by converting it to wall-clock time. iLastScreenOnTime stays -1
	 * until a screen-on is recorded.
	 */
	private long iServiceStartTime = TimeUtilities.getElapsedTime();
	private long iToday = iServiceStartTime;
	private long iLastScreenOnTime = -1;
	private long iTotalScreenOnTime = 0;
	private long iTodayScreenOnTime = 0;

	/**
	 * Notification copies of the counters, which onPowerDisconnected can restart without touching
	 * the broadcast set. The uptime fields use TimeUtilities.getUptimeMillis instead of the
	 * elapsed clock.
	 */
	private long iServiceStartTimeForNotification = iServiceStartTime;
	private long iLastScreenOnTimeForNotification = -1;
	private long iTotalScreenOnTimeForNotification = 0;
	private long iServiceStartUptimeForNotification = TimeUtilities.getUptimeMillis();
	private long iTodayUptimeForNotification = iServiceStartUptimeForNotification;

	private int iTotalScreenOnTimes = 0;
	private int iTodayScreenOnTimes = 0;
	private int iTotalScreenOnTimesForNotification = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler is created once per process and is re-owned by each new instance.
		if (iHandler == null) iHandler = new ScreenStateServiceHandler();
		iHandler.setOwner(this);
		iNotification = new ScreenStateServiceNotification(this);
		iReceiver = new ScreenStateServiceBroadcastReceiver(this);
		// enable may post SCREEN_ON at once if the display is on, so the owner must already be
		// set; the handler drops events while getOwner() is null.
		iReceiver.enable();
		LogUtilities.show(this, "Service created");
		iNotification.update();
	}
	
	@Override
	public void onDestroy() {
		LogUtilities.show(this, "Destroying service");
		// Unsetting the owner first removes this instance's queued messages and stops later
		// receiver events from reaching a destroyed service.
		iHandler.unsetOwner(this);
		iNotification.hide();
		iReceiver.disable();
		super.onDestroy();
		LogUtilities.show(this, "Service destroyed");
	}
    
	@Override
    public int onStartCommand(Intent intent, int flags, int start_id) {
		// A null intent arrives when the system restarts the sticky service, and the boot flag
		// then becomes false.
		iRunningFromBootSequence = (intent != null ? intent.getBooleanExtra(EXTRA_RUNNING_FROM_BOOT_SEQUENCE, false) : false);
		return START_STICKY;
	}
    
	public IBinder onBind(Intent intent) {
		return(null);
	}
	
	private synchronized void onScreenOn(long when) {
		// The previous lighting time is kept so the day of this lighting can be compared with the
		// day of the last one.
		long last_screen_on_time = iLastScreenOnTime;

		iLastScreenOnTimeForNotification = iLastScreenOnTime = when;
		iTotalScreenOnTimes++;
		iTotalScreenOnTimesForNotification++;
		// When this lighting falls on a different day than the previous one, today's count starts
		// again before being incremented.
		if (DateTimeUtilities.getDays(TimeUtilities.getCurrentTimeFromElapsedTime(last_screen_on_time), 
						TimeUtilities.getCurrentTimeFromElapsedTime(iLastScreenOnTime)) != 0) iTodayScreenOnTimes = 0;
		iTodayScreenOnTimes++;
	}
	
	private synchronized void onScreenOff(long when) {
		// A screen-off with no recorded screen-on adds nothing.
		if (iLastScreenOnTime >= 0){
			boolean today_is_changed = false;
			long delta_time = when - iLastScreenOnTime;
			LogUtilities.show(this, String.format("Adding %d seconds to the screen on time", delta_time / 1000));
			// The whole lit interval always goes to the running total, even if it spans midnight.
			iTotalScreenOnTime += delta_time;

			// When the day of iToday differs from the day of this screen-off, today's time
			// restarts and iToday moves to this moment.
			if (DateTimeUtilities.getDays(TimeUtilities.getCurrentTimeFromElapsedTime(iToday), TimeUtilities.getCurrentTimeFromElapsedTime(when)) != 0) {
				LogUtilities.show(this, "Reseting today screen on time");
				iToday = when;
				iTodayScreenOnTime = 0;
				today_is_changed = true;
			}
			
			// Midnight of iToday's day, converted back to the elapsed clock.
			long today_midnight_elapsed_time = TimeUtilities.getElapsedTimeFromCurrentTime(DateTimeUtilities.toMidnightTime(TimeUtilities.getCurrentTimeFromElapsedTime(iToday))); 

			// Only the part after that midnight counts for today. For example, lit at 23:50 and
			// off at 00:10: the total gains 20 minutes, while today resets and gains 10 minutes.
			delta_time = when - Math.max(iLastScreenOnTime, today_midnight_elapsed_time);
			// On a day change, moves today's uptime baseline back by the lit time counted for
			// today, so that lit time is included in today's uptime.
			if (today_is_changed) iTodayUptimeForNotification = TimeUtilities.getUptimeMillis() - delta_time;
			LogUtilities.show(this, String.format("Adding %d seconds to the today screen on time", delta_time / 1000));
			iTodayScreenOnTime += delta_time;

			// Uses the notification's own start mark, which an unplug reset may have moved forward
			// past iLastScreenOnTime.
			delta_time = when - iLastScreenOnTimeForNotification;
			LogUtilities.show(this, String.format("Adding %d seconds to the screen on time (for notification)", delta_time / 1000));
			iTotalScreenOnTimeForNotification += delta_time;
		}
	}

	private synchronized void onPowerConnected(int last_plugged_source, long when) {
		iNotification.update();
	}

	private synchronized void onPowerDisconnected(int last_plugged_source, long when) {
		// Resets the notification counters only when the source remembered at connect time equals
		// one entry of the preference list split by CHARGERS_SEPARATOR; an empty list never resets
		// them.
		String last_plugged_source_string = ApplicationPreferences.getPlugString(last_plugged_source);
		String reset_screen_on_time_when_unplugged_from = ApplicationPreferences.getString(ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY,
																		ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_DEFAULT);
		if ((last_plugged_source_string == null) || (reset_screen_on_time_when_unplugged_from == null)) return;
		if (!reset_screen_on_time_when_unplugged_from.isEmpty()){
			for(String charger : reset_screen_on_time_when_unplugged_from.split(ApplicationPreferences.CHARGERS_SEPARATOR)){
				if (last_plugged_source_string.equals(charger)) {
					// Restarts from the unplug moment, so if the screen is lit, only the rest of
					// the current lit segment is counted.
					iLastScreenOnTimeForNotification = when;
					iServiceStartTimeForNotification = when;
					iTotalScreenOnTimesForNotification = 0;
					iTotalScreenOnTimeForNotification = 0;
					iServiceStartUptimeForNotification = TimeUtilities.getUptimeMillis();
					iNotification.update();
					break;
				}
			}
		}
	}
	
	/**
	 * Builds the notification body, either in today mode or in since-start mode, from the
	 * notification counters plus any segment still running.
	 */
	private synchronized String getNotificationTimesString() {
		StringBuilder string_builder = new StringBuilder();
		long now = System.currentTimeMillis();
		// Stored time for today counts only while iToday is still on the current calendar day;
		// otherwise today starts at 0.
		long screen_on_time = iTotalScreenOnTimeForNotification, screen_on_time_today = ((DateTimeUtilities.getDays(
										TimeUtilities.getCurrentTimeFromElapsedTime(iToday), now) == 0) ? iTodayScreenOnTime : 0);
		long uptime = TimeUtilities.getUptimeMillis();
		long uptime_since_date = (uptime - iServiceStartUptimeForNotification);
		long uptime_today = (uptime - iTodayUptimeForNotification);
		
		// While the screen is lit, the open segment since the last screen-on has not been added
		// yet, so it is added here.
		if (iReceiver.isScreenOn()) {
			long total_time = TimeUtilities.getElapsedTime();
			screen_on_time += total_time - iLastScreenOnTimeForNotification;
			// Today gets only the part of the open segment after this midnight.
			screen_on_time_today += total_time - Math.max(iLastScreenOnTimeForNotification, TimeUtilities.getElapsedTimeFromCurrentTime(DateTimeUtilities.toMidnightTime(now)));
			// The day rolled over while the screen stayed on, so today's uptime is taken as the
			// wall-clock time since midnight.
			if (DateTimeUtilities.getDays(TimeUtilities.getCurrentTimeFromElapsedTime(iToday), now) != 0){
				uptime_today = now - DateTimeUtilities.toMidnightTime(now);  
			}
		}
		
		// Today mode needs the preference enabled and a notification start on an earlier day; on
		// the first day, the since-start text is shown instead.
		if (ApplicationPreferences.getBoolean(ApplicationPreferences.FOREGROUND_SERVICE_NOTIFICATION_SHOWS_TODAY_SCREEN_ON_TIME_KEY,
											ApplicationPreferences.FOREGROUND_SERVICE_NOTIFICATION_SHOWS_TODAY_SCREEN_ON_TIME_DEFAULT) &&
				(DateTimeUtilities.getDays(TimeUtilities.getCurrentTimeFromElapsedTime(iServiceStartTimeForNotification), now) > 0)) {
			// Values under 60000 ms use the "less than" wording, shown as one minute. For example,
			// 45 s gives time_less_than_value with max(45000, 60000) = 60000.
			string_builder.append(Utilities.getTimeString(this, (iTodayScreenOnTimes > 0 ? R.string.screen_on_time_today_with_screen_on_times_notification : R.string.screen_on_time_today_without_screen_on_times_notification),
					(screen_on_time_today < 60000 ? R.string.time_less_than_value : R.string.time_more_than_value), TimeUtilities.getElapsedTimeFromCurrentTime(DateTimeUtilities.toMidnightTime(now)),
					Math.max(screen_on_time_today, 60000), screen_on_time_today, false, (iTodayScreenOnTimes > 0 ? getResources().getQuantityString(R.plurals.times, iTodayScreenOnTimes, iTodayScreenOnTimes) : null)));
			string_builder.append("\n\n");
			string_builder.append(Utilities.getTimeString(this, R.string.uptime_time_notification, (uptime_today < 60000 ? R.string.time_less_than_value : R.string.time_more_than_value),
									TimeUtilities.getElapsedTimeFromCurrentTime(DateTimeUtilities.toMidnightTime(now)), Math.max(uptime_today, 60000), uptime_today, false));
		}else{
			// Index 0 holds the "since reboot" wording and index 1 the "since a time" wording,
			// each chosen by whether any lightings were counted.
			int[] screen_on_information_resource_strings;
			
			if (iTotalScreenOnTimesForNotification > 0) {
				screen_on_information_resource_strings = new int[] {
						R.string.screen_on_time_since_reboot_with_screen_on_times_notification,
						R.string.screen_on_time_since_a_time_with_screen_on_times_notification };
			} else {
				screen_on_information_resource_strings = new int[] {
						R.string.screen_on_time_since_reboot_without_screen_on_times_notification,
						R.string.screen_on_time_since_a_time_without_screen_on_times_notification };
			}
			// The since-reboot wording and a start of 0 apply only when the service started at
			// boot and the notification counters were never reset, so both start marks are still
			// equal.
			string_builder.append(Utilities.getTimeString(this,
					((iRunningFromBootSequence && (iServiceStartTime == iServiceStartTimeForNotification)) ? screen_on_information_resource_strings[0]
							: screen_on_information_resource_strings[1]),
					(screen_on_time < 60000 ? R.string.time_less_than_value : R.string.time_more_than_value), ((iRunningFromBootSequence && (iServiceStartTime == iServiceStartTimeForNotification))
						? 0 : iServiceStartTimeForNotification), Math.max(screen_on_time, 60000), screen_on_time, false, ((iTotalScreenOnTimesForNotification > 0) ?
								getResources().getQuantityString(R.plurals.times, iTotalScreenOnTimesForNotification, iTotalScreenOnTimesForNotification) : null)));
			string_builder.append("\n\n");
			string_builder.append(Utilities.getTimeString(this, R.string.uptime_time_notification, (uptime_since_date < 60000 ? R.string.time_less_than_value : R.string.time_more_than_value),
													((iRunningFromBootSequence && (iServiceStartTime == iServiceStartTimeForNotification)) ?
													0 : iServiceStartTimeForNotification), Math.max(uptime_since_date, 60000), uptime_since_date, false));
		}
		return(string_builder.toString());
	}

	/**
	 * Replies with the broadcast counters, using the same open-segment and midnight logic as the
	 * notification, then redraws the notification.
	 */
	private synchronized void onRequestForScreenTime() {
		Intent intent = new Intent(ACTION_NOTIFYING_SCREEN_ON_INFO);
		long now = System.currentTimeMillis();
		long screen_on_time = iTotalScreenOnTime, screen_on_time_today = ((DateTimeUtilities.getDays(TimeUtilities.getCurrentTimeFromElapsedTime(iToday),
																		now) == 0) ? iTodayScreenOnTime : 0);
		long total_time = TimeUtilities.getElapsedTime();
		
		if (iReceiver.isScreenOn()) {
			screen_on_time += total_time - iLastScreenOnTime;
			screen_on_time_today += total_time - Math.max(iLastScreenOnTime, TimeUtilities.getElapsedTimeFromCurrentTime(DateTimeUtilities.toMidnightTime(now)));
		}
		
		intent.putExtra(EXTRA_TOTAL_TIME, total_time);
		// 0 marks counters that run since boot; otherwise the value is the service start in
		// elapsed time.
		intent.putExtra(EXTRA_START_COUNTERS_TIME, ((iRunningFromBootSequence ? 0 : iServiceStartTime)));
		intent.putExtra(EXTRA_SCREEN_ON_TIME, screen_on_time);
		// The today extra is left out on the service's first day, so receivers must handle its
		// absence.
		if (DateTimeUtilities.getDays(TimeUtilities.getCurrentTimeFromElapsedTime(iServiceStartTime), now) > 0) intent.putExtra(EXTRA_SCREEN_ON_TIME_TODAY, screen_on_time_today);
		intent.putExtra(EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT, iTotalScreenOnTimes);
		intent.putExtra(EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT_TODAY, iTodayScreenOnTimes);
		
		LogUtilities.show(this, String.format("Notifying total time (%d seconds) and screen on time (%d seconds)",
							total_time / 1000, screen_on_time / 1000));
		sendBroadcast(intent);

		iNotification.update();
	}

	private synchronized void onPreferencesChanged(String key) {
		if (ApplicationPreferences.FOREGROUND_SERVICE_KEY.equals(key)) iNotification.update();
		if (ApplicationPreferences.FOREGROUND_SERVICE_NOTIFICATION_SHOWS_TODAY_SCREEN_ON_TIME_KEY.equals(key)) iNotification.update();
	}

	private synchronized void refreshNotification() {
		iNotification.update();
    }

	/**
	 * Starts nothing if an instance is already running; the boot flag travels in the intent to
	 * onStartCommand.
	 */
	private static synchronized void startService(Context context, boolean running_from_boot_sequence) {
		if (!ServiceUtilities.isRunning(context, ScreenStateService.class)){
			context.startService(new Intent(context, ScreenStateService.class).putExtra(EXTRA_RUNNING_FROM_BOOT_SEQUENCE, running_from_boot_sequence));
		}
	}
	
	public static void startService(Context context) {
		startService(context, false);
	}
	
	public static void onBootCompleted(Context context) {
		// Any running instance is stopped first so the new start can carry the boot flag, which
		// startService would otherwise skip.
		context.stopService(new Intent(context, ScreenStateService.class));
		startService(context, true);
	}
	
	public static void onPackageUpdated(Context context) {
		startService(context, false);
	}

	public static void requestScreenOnInfo(Context context) {
		context.sendBroadcast(new Intent(ACTION_REQUEST_FOR_SCREEN_ON_INFO));
	}
	
	/**
	 * Receiver-side methods capture the event time on the elapsed clock and queue a message.
	 * onHandleMessage later applies the message to the owning service.
	 */
	private class ScreenStateServiceHandler extends EnhancedHandler {

		private static final int SCREEN_ON = 1;
		private static final int USER_PRESENT = 2;
		private static final int SCREEN_OFF = 3;
		private static final int POWER_CONNECTED = 4;
		private static final int POWER_DISCONNECTED = 5;
		private static final int REQUEST_FOR_SCREEN_TIME = 11;
		private static final int PREFERENCES_CHANGED = 12;
		private static final int REFRESH_STATUSBAR = 13;

		@Override
		protected void onHandleMessage(Message message, Object owner) {
			switch (message.what) {
				case SCREEN_ON:
					// arg1 is nonzero only if the screen was off before, so a repeated screen-on
					// is not counted twice, though the events processor is still told.
					if (message.arg1 != 0) ((ScreenStateService) owner).onScreenOn(((Long) message.obj).longValue());
					EventsProcessorService.onScreenOn((ScreenStateService) owner, ((Long) message.obj).longValue());
					break;
				case USER_PRESENT:
					EventsProcessorService.onUserPresent((ScreenStateService) owner, ((Long) message.obj).longValue());
					break;
				case SCREEN_OFF:
					// arg1 is nonzero only if the screen was on before, so a repeated screen-off
					// adds no time.
					if (message.arg1 != 0) ((ScreenStateService) owner).onScreenOff(((Long) message.obj).longValue());
					EventsProcessorService.onScreenOff((ScreenStateService) owner, ((Long) message.obj).longValue());
					break;
				case POWER_CONNECTED:
					((ScreenStateService) owner).onPowerConnected(message.arg1, ((Long) message.obj).longValue());
					break;
				case POWER_DISCONNECTED:
					((ScreenStateService) owner).onPowerDisconnected(message.arg1, ((Long) message.obj).longValue());
					break;
				case REQUEST_FOR_SCREEN_TIME:
					((ScreenStateService) owner).onRequestForScreenTime();
					break;
				case PREFERENCES_CHANGED:
					((ScreenStateService) owner).onPreferencesChanged((String) message.obj);
					break;
				case REFRESH_STATUSBAR:
					// The refresh reschedules itself only while the screen is lit, so the loop
					// ends at the first refresh after a screen-off.
					if (((ScreenStateService) owner).iReceiver.isScreenOn()) {
						((ScreenStateService) owner).refreshNotification();
						// Programar el siguiente refresco de la notificación al inicio del siguiente minuto
						long now = System.currentTimeMillis();
						// For example, at 12:00:42.300 the next refresh is due in 17.7 s.
						sendEmptyMessageDelayed(REFRESH_STATUSBAR, DateTimeUtilities.toNextMinuteStart(now) - now);
					}
					break;
			}
		}
		
		@Override
		protected void onOwnerUnassigned() {
			// Removes pending messages of every kind handled here, so none reaches a service that
			// has lost ownership.
			for(int what : new int[] {
					SCREEN_ON, USER_PRESENT, SCREEN_OFF, POWER_CONNECTED, POWER_DISCONNECTED,
					REQUEST_FOR_SCREEN_TIME, PREFERENCES_CHANGED, REFRESH_STATUSBAR } ) removeMessages(what);
		}

		public synchronized void onScreenOn(boolean screen_on_previously) {
			if (getOwner() != null) {
				// arg1 is 1 when the screen was not already on.
				sendMessage(obtainMessage(SCREEN_ON, (screen_on_previously ? 0 : 1), 0, Long.valueOf(TimeUtilities.getElapsedTime())));
				// Any queued refresh is dropped before a new loop starts, so only one refresh loop
				// runs.
				removeMessages(REFRESH_STATUSBAR);
				sendEmptyMessage(REFRESH_STATUSBAR);
			}
		}
		
		public synchronized void onUserPresent() {
			if (getOwner() != null) {
				sendMessage(obtainMessage(USER_PRESENT, Long.valueOf(TimeUtilities.getElapsedTime())));
			}
		}
		
		public synchronized void onScreenOff(boolean screen_on_previously) {
			if (getOwner() != null) sendMessage(obtainMessage(SCREEN_OFF, (screen_on_previously ? 1 : 0), 0, Long.valueOf(TimeUtilities.getElapsedTime())));
		}
		
		public synchronized void onPowerConnected(int last_plugged_source) {
			if (getOwner() != null) sendMessage(obtainMessage(POWER_CONNECTED, last_plugged_source, 0, Long.valueOf(TimeUtilities.getElapsedTime())));
		}

		public synchronized void onPowerDisconnected(int last_plugged_source) {
			if (getOwner() != null) sendMessage(obtainMessage(POWER_DISCONNECTED, last_plugged_source, 0, Long.valueOf(TimeUtilities.getElapsedTime())));
		}

		public synchronized void onRequestForScreenTime() {
			if (getOwner() != null) sendEmptyMessage(REQUEST_FOR_SCREEN_TIME);
		}
		
		public synchronized void onPreferencesChanged(String key) {
			if (getOwner() != null) sendMessage(obtainMessage(PREFERENCES_CHANGED, key));
		}
}
	
	private class ScreenStateServiceBroadcastReceiver extends EnhancedBroadcastReceiver {

		/**
		 * Screen state tracked from the intents, seeded by enable(); it is read by the service
		 * when it adds open segments.
		 */
		private boolean iScreenOn;
		private int iLastPluggedSource;
		
		public ScreenStateServiceBroadcastReceiver(Context context) {
			super(context);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtilities.show(this, String.format("Received event named '%s'", action));
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// The previous state is passed along so the handler can filter duplicate events.
				boolean screen_on = iScreenOn;
				iScreenOn = true;
				iHandler.onScreenOn(screen_on);
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				iHandler.onUserPresent();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				boolean screen_on = iScreenOn;
				iScreenOn = false;
				iHandler.onScreenOff(screen_on);
			} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				// The source read at connect time is stored, and that stored value is what the
				// disconnect event reports.
				iLastPluggedSource = PowerUtilities.getPluggedSource(getBaseContext());
				iHandler.onPowerConnected(iLastPluggedSource);
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				iHandler.onPowerDisconnected(iLastPluggedSource);
			} else if (ACTION_REQUEST_FOR_SCREEN_ON_INFO.equals(action)) {
				iHandler.onRequestForScreenTime();
			} else if (CachedSharedPreferences.ACTION_PREFERENCES_CHANGED.equals(action)) {
				iHandler.onPreferencesChanged(ApplicationPreferences.getFromIntent(context, intent));
			}
		}
		
		public void enable() {
			PowerManager power_manager = (PowerManager) getSystemService(POWER_SERVICE);
			// isInteractive is used from API 20 onward, and isScreenOn on older releases.
			iScreenOn = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) ? power_manager.isInteractive() : power_manager.isScreenOn());
			iLastPluggedSource = PowerUtilities.getPluggedSource(getBaseContext());
			enable(new String[] { Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_OFF,
								Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED,
								ACTION_REQUEST_FOR_SCREEN_ON_INFO, CachedSharedPreferences.ACTION_PREFERENCES_CHANGED });
			// A screen already on at start is counted as if it were lit now.
			if (iScreenOn) iHandler.onScreenOn(false);
		}
		
		public boolean isScreenOn() {
			return(iScreenOn);
		}
	}

	private class ScreenStateServiceNotification extends ServiceNotification {
		
		private static final int NOTIFICATION_ID = 1001;

		public ScreenStateServiceNotification(Service service) {
			super(service, NOTIFICATION_ID, true);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected synchronized Notification build() {
			Notification notification = null;
			if (ApplicationPreferences.getBoolean(ApplicationPreferences.FOREGROUND_SERVICE_KEY, ApplicationPreferences.FOREGROUND_SERVICE_DEFAULT)){
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
				String notification_times_string;
				// setDefaults(0) turns off the default sound, vibration and lights.
				builder.setDefaults(0);
				builder.setContentTitle(getString(R.string.app_name));
				builder.setContentText(getString(R.string.foreground_service_description));
				notification_times_string = getNotificationTimesString();
				// The expanded text adds the times string below the short description.
				builder.setStyle(new NotificationCompat.BigTextStyle().bigText(
						(notification_times_string != null) ? getString(R.string.foreground_service_description) + "\n\n" + notification_times_string : 
														getString(R.string.foreground_service_description)));
				builder.setContentIntent(PendingIntent.getActivity(getBaseContext(), NOTIFICATION_ID,
						new Intent(getBaseContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT, null));
				builder.setSmallIcon(R.drawable.ic_statusbar_notification);
				builder.setPriority(NotificationCompat.PRIORITY_MIN);
				// Public visibility shows the full content on the lock screen on API 21 and later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setVisibility(Notification.VISIBILITY_PUBLIC);
				notification = builder.build();
			}
			return(notification);
		}
	}
}
