/*
 * Handles screen, boot and package-replaced events on an IntentService worker thread; the static
 * helpers queue these as intents. On screen off it reads core 0's frequency-time history and
 * stores it as a baseline. On screen on, or on user present when the preference picks that event,
 * it reads the history again and subtracts the baseline, which leaves the time spent at each
 * frequency while the screen was off. If that interval is long enough, the deep sleep and
 * high-frequency checks may add messages, and the messages are shown in one notification.
 */
package com.briravex.cpustatsreader;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.StringUtilities;
import com.briravex.utilities.TimeUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventsProcessorService extends IntentService {
    private final static String ACTION_PACKAGE_REPLACED = EventsProcessorService.class.getName() + ".PACKAGE_REPLACED";
    private final static String ACTION_BOOT_COMPLETED = EventsProcessorService.class.getName() + ".BOOT_COMPLETED";
    private final static String ACTION_SCREEN_ON = EventsProcessorService.class.getName() + ".SCREEN_ON";
    private final static String ACTION_USER_PRESENT = EventsProcessorService.class.getName() + ".USER_PRESENT";
    private final static String ACTION_SCREEN_OFF = EventsProcessorService.class.getName() + ".SCREEN_OFF";

    /**
     * Carries the event time; onHandleIntent uses the current elapsed time when the extra is
     * absent.
     */
    private final static String EXTRA_WHEN = "when";

    /**
     * Serves as both the notification id and the PendingIntent request code, so each new
     * notification replaces the last one and hideScreenOnNotification can cancel it.
     */
    private final static int SCREEN_ON_NOTIFICATION_ID = 101;

    public EventsProcessorService(String name) {
        super(name);
    }

    public EventsProcessorService() {
        this(EventsProcessorService.class.getName());
    }

    /**
     * A CpuInfo variant that logs a failed read and returns null instead of throwing, so a read
     * error becomes a null history in the service.
     */
    private class SystemEventsServiceCpuInfo extends CpuInfo {
        public SystemEventsServiceCpuInfo(Context context) {
            super(context);
        }

        @Override
        public Map<Integer, Long> getCoreHistory(int core_id) {
            Map<Integer, Long> result = null;
            try {
                result = super.getCoreHistory(core_id);
                LogUtilities.show(this, String.format("CPU History for core %d has been readed", core_id));
            }catch (Exception e) {
                LogUtilities.show(this, e);
            }
            return result;
        }

        /**
         * Subtracts a baseline per frequency and clamps at zero: 5000 ms now and 2000 ms stored
         * gives 3000. Keys missing from the baseline keep their full value, and the map is changed
         * in place.
         */
        @SuppressLint("UseSparseArrays")
        public Map<Integer, Long> getCoreHistory(int core_id, Map<Integer, Long> substract_from_cpu_history) {
            Map<Integer, Long> current_cpu_history = getCoreHistory(core_id);
            if ((current_cpu_history != null) && (substract_from_cpu_history != null)) {
                for (Integer frequency:current_cpu_history.keySet()) {
                    if (substract_from_cpu_history.containsKey(frequency))
                        current_cpu_history.put(frequency, (Math.max(0L, current_cpu_history.get(frequency) - substract_from_cpu_history.get(frequency))));
                }
            }
            return current_cpu_history;
        }
    }

    /**
     * Stores the screen-off baseline under a fixed file name through CpuHistoryPersistent, which
     * links screen-off and screen-on events that arrive as separate intents.
     */
    private static class CpuScreenOffHistory extends CpuHistoryPersistent {
        private final static String CPU_HISTORY_FILENAME = "cpu-screen-off-history";

        CpuScreenOffHistory() {
            super(CPU_HISTORY_FILENAME);
        }
    }

    /**
     * Connects a fresh reader, reads core 0 only, and disconnects. A null previous_history returns
     * the raw history; otherwise it returns the deltas since that baseline. Returns null when
     * connecting or reading fails.
     */
    private Map<Integer, Long> getCoreHistory(Map<Integer, Long> previous_history) {
        SystemEventsServiceCpuInfo cpu_info = new SystemEventsServiceCpuInfo(this);
        Map<Integer, Long> result = null;
        if (cpu_info.connect()) {
            result = cpu_info.getCoreHistory(0, previous_history);
            cpu_info.disconnect();
        }
        return result;
    }

    /**
     * Sums every entry, deep sleep included, so the result is about the uptime that passed between
     * the two readings: 30000 ms of frequency deltas plus 270000 ms of deep sleep gives 300000 ms.
     */
    private long getElapsedTime(Map<Integer, Long> cpu_history) {
        long result = 0L;
        for (Integer frequency:cpu_history.keySet()) result += cpu_history.get(frequency);
        return result;
    }

    /**
     * An interval under one second shows the only-a-moment text instead of a formatted duration.
     */
    private String getTimeIntervalString(long time, int time_string_resource) {
        return ((time < 1000L)?getString(time_string_resource, getString(R.string.only_a_moment)):
            Utilities.getTimeString(this, time, time_string_resource, 0, false, false, true));
    }

    /**
     * The collapsed text shows only the screen-off time. From Jelly Bean on, the expanded big-text
     * style adds the messages, separated by blank lines. Tapping the notification opens
     * MainActivity.
     */
    private void showNotification(List<String> messages, String screen_off_time_description) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setDefaults(0);
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setWhen(TimeUtilities.getCurrentTime());
        builder.setContentIntent(PendingIntent.getActivity(getBaseContext(), SCREEN_ON_NOTIFICATION_ID, new Intent(getBaseContext(), MainActivity.class),
            PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.drawable.ic_statusbar_notification);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(screen_off_time_description);
        if ((!messages.isEmpty()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN))
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(screen_off_time_description + "\n\n" + StringUtilities.join(messages, "\n\n")));
        NotificationManagerCompat.from(this).notify(SCREEN_ON_NOTIFICATION_ID, builder.build());
    }

    /**
     * The percent uses integer division after multiplying by 100, so 270000 of 300000 ms gives 90,
     * and fractions round down. elapsed_time is positive here because onScreenActive stops earlier
     * when it is zero or less. A deep sleep time of exactly zero picks the no-deep-sleep message.
     */
    private void checkDeepSleepTime(Map<Integer, Long> current_cpu_history, long elapsed_time, List<String> messages) {
        long deep_sleep_elapsed_time = (current_cpu_history.containsKey(CpuInfo.DEEP_SLEEP_FREQUENCY_VALUE)?current_cpu_history.get(CpuInfo.DEEP_SLEEP_FREQUENCY_VALUE):0L);
        int deep_sleep_elapsed_time_percent = (int) (100L * deep_sleep_elapsed_time / elapsed_time),
            min_deep_sleep_elapsed_time_percent = ApplicationPreferences.getInteger(ApplicationPreferences.MIN_DEEP_SLEEP_PERCENT_KEY,
                ApplicationPreferences.MIN_DEEP_SLEEP_PERCENT_DEFAULT);
        if (deep_sleep_elapsed_time_percent < min_deep_sleep_elapsed_time_percent) {
            messages.add(getString((deep_sleep_elapsed_time == 0L)?R.string.no_deep_sleep_notification:R.string.deep_sleep_time_less_of_percent_notification,
                deep_sleep_elapsed_time_percent, min_deep_sleep_elapsed_time_percent));
        }
    }

    /**
     * Adds up the time at keys at or above the threshold in MHz. A threshold of 0 or less turns
     * the check off, which also keeps deep sleep key 0 out of the sum. The "always" message is
     * picked when the whole interval was at high frequencies.
     */
    private void checkIfCpuSpeedRunaway(Map<Integer, Long> current_cpu_history, long elapsed_time, List<String> messages) {
        int min_cpu_speed_runaway = ApplicationPreferences.getInteger(ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_KEY,
            ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_DEFAULT);
        if (min_cpu_speed_runaway > 0) {
            long cpu_speed_runaway_elapsed_time = 0L;
            for (Integer frequency:current_cpu_history.keySet())
                if (frequency >= min_cpu_speed_runaway) cpu_speed_runaway_elapsed_time += current_cpu_history.get(frequency);
            int cpu_speed_runaway_elapsed_time_percent = (int) (100L * cpu_speed_runaway_elapsed_time / elapsed_time);
            int max_cpu_speed_runaway_elapsed_time_percent = ApplicationPreferences.getInteger(ApplicationPreferences.MAX_CPU_SPEED_RUNAWAY_PERCENT_KEY,
                ApplicationPreferences.MAX_CPU_SPEED_RUNAWAY_PERCENT_DEFAULT);
            if (cpu_speed_runaway_elapsed_time_percent >= max_cpu_speed_runaway_elapsed_time_percent) {
                messages.add(getString((cpu_speed_runaway_elapsed_time == elapsed_time)?R.string.time_at_high_frequencies_always_notification:R.string.time_at_high_frequencies_higher_of_percent_notification,
                    cpu_speed_runaway_elapsed_time_percent, max_cpu_speed_runaway_elapsed_time_percent, CpuInfo.getHumanReadableFrequency(this, min_cpu_speed_runaway)));
            }
        }
    }

    /**
     * Only logs when no baseline was stored or when the current history can't be read. The stored
     * baseline is read before the new reading so that the two can be subtracted.
     */
    private void onScreenActive(long when) {
        LogUtilities.show(this, "Processing screen active event");
        Map<Integer, Long> previous_cpu_history = new CpuScreenOffHistory().get(this, true);
        if (previous_cpu_history == null) {
            LogUtilities.show(this, "History hasn't been read when screen turned off");
        }else{
            Map<Integer, Long> current_cpu_history = getCoreHistory(previous_cpu_history);
            if (current_cpu_history == null) {
                LogUtilities.show(this, "Can't get current CPU history");
            }else{
                long elapsed_time = getElapsedTime(current_cpu_history),
                    min_screen_off_time_for_notifications = Math.max(0L, ApplicationPreferences.getLong(ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY,
                        ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_DEFAULT));
                // Skips short intervals without touching the previous notification: a 20000 ms
                // interval against a 60000 ms preference is skipped.
                if ((elapsed_time <= 0L) || (elapsed_time < min_screen_off_time_for_notifications)) {
                    LogUtilities.show(this, String.format("Screen off time too short (%d < %d)", elapsed_time, min_screen_off_time_for_notifications));
                }else{
                    // In this auto-hide mode the old notification is cleared only once the
                    // interval qualifies, so short wakes leave it visible.
                    if ("on-screen-on-and-min-time-transcurred".equals(getAutoHidePreviousNotification())) hideScreenOnNotification(this);
                    List<String> messages = new ArrayList<String>();
                    if (ApplicationPreferences.getBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_KEY,
                        ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_DEFAULT)) checkDeepSleepTime(current_cpu_history, elapsed_time, messages);
                    if (ApplicationPreferences.getBoolean(ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_KEY,
                        ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_DEFAULT)) checkIfCpuSpeedRunaway(current_cpu_history, elapsed_time, messages);
                    // If the enabled checks added no message, no notification is posted.
                    if (!messages.isEmpty()) {
                        LogUtilities.show(this, String.format("There are %d conditions that has issues", messages.size()));
                        showNotification(messages, getTimeIntervalString(elapsed_time, R.string.screen_off_time));
                    }else{
                        LogUtilities.show(this, "No conditions needs to be notified");
                    }
                }
            }
        }
    }

    private void onScreenInactive(long when) {
        LogUtilities.show(this, "Processing screen inactive event");
        // Clears the last screen-on notification when the auto-hide preference says so, then
        // stores the unmodified history as the baseline for the next screen-on event. The stored
        // value is null when the history couldn't be read.
        if ("on-screen-off".equals(getAutoHidePreviousNotification())) hideScreenOnNotification(this);
        new CpuScreenOffHistory().put(this, getCoreHistory(null));
    }

    /**
     * onScreenInactive compares this mode with "on-screen-off", and onScreenActive compares it
     * with "on-screen-on-and-min-time-transcurred".
     */
    private String getAutoHidePreviousNotification() {
        return ApplicationPreferences.getString("auto-hide-previous-notification", ApplicationPreferences.AUTO_HIDE_PREVIOUS_NOTIFICATION_DEFAULT);
    }

    /**
     * Passes the event to MainActivity first, then to ScreenStateService.
     */
    private void onPackageReplaced() {
        MainActivity.onPackageUpdated(this);
        ScreenStateService.onPackageUpdated(this);
    }

    private void onBootCompleted() {
        MainActivity.onBootCompleted(this);
        ScreenStateService.onBootCompleted(this);
    }

    /**
     * Routes each intent by its action. Screen on and user present both count as screen-active
     * events, but only the one chosen by the screen-on preference is handled; the other, and any
     * unknown action, is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        LogUtilities.show(this, String.format("Received event '%s'", action));
        if ((ACTION_SCREEN_ON.equals(action)) && (ApplicationPreferences.SCREEN_ON_EVENT.equals(
            ApplicationPreferences.getString(ApplicationPreferences.SCREEN_ON_EVENT_KEY, ApplicationPreferences.SCREEN_ON_EVENT_DEFAULT)))) {
            onScreenActive(intent.getLongExtra(EXTRA_WHEN, TimeUtilities.getElapsedTime()));
        }else if ((ACTION_USER_PRESENT.equals(action)) && (ApplicationPreferences.USER_PRESENT_EVENT.equals(
            ApplicationPreferences.getString(ApplicationPreferences.SCREEN_ON_EVENT_KEY, ApplicationPreferences.SCREEN_ON_EVENT_DEFAULT)))) {
            onScreenActive(intent.getLongExtra(EXTRA_WHEN, TimeUtilities.getElapsedTime()));
        }else if (ACTION_SCREEN_OFF.equals(action)) {
            onScreenInactive(intent.getLongExtra(EXTRA_WHEN, TimeUtilities.getElapsedTime()));
        }else if (ACTION_PACKAGE_REPLACED.equals(action)) {
            onPackageReplaced();
        }else if (ACTION_BOOT_COMPLETED.equals(action)) {
            onBootCompleted();
        }
    }

    /**
     * Queues the event for the worker thread, and onHandleIntent routes it by the action set here.
     */
    public static void onScreenOn(Context context, long when) {
        context.startService(new Intent(context, EventsProcessorService.class).setAction(ACTION_SCREEN_ON).putExtra(EXTRA_WHEN, when));
    }

    public static void onUserPresent(Context context, long when) {
        context.startService(new Intent(context, EventsProcessorService.class).setAction(ACTION_USER_PRESENT).putExtra(EXTRA_WHEN, when));
    }

    public static void onScreenOff(Context context, long when) {
        context.startService(new Intent(context, EventsProcessorService.class).setAction(ACTION_SCREEN_OFF).putExtra(EXTRA_WHEN, when));
    }

    public static void onPackageReplaced(Context context) {
        context.startService(new Intent(context, EventsProcessorService.class).setAction(ACTION_PACKAGE_REPLACED));
    }

    public static void onBootCompleted(Context context) {
        context.startService(new Intent(context, EventsProcessorService.class).setAction(ACTION_BOOT_COMPLETED));
    }

    private static void hideScreenOnNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(SCREEN_ON_NOTIFICATION_ID);
    }

    /**
     * Public entry point for cancelling the screen-on notification from other components.
     */
    public static void hideNotifications(Context context) {
        hideScreenOnNotification(context);
    }
}
