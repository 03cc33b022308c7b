/*
 * Static facade over CachedSharedPreferences that holds the context given to initialize, plus the
 * preference keys and resource-loaded defaults the app uses. initialize must run first: it stores
 * the context, initializes the cache, fills the non-final default fields from string resources,
 * then compares the stored version and migrates. Every getter and setter passes that stored
 * context to the same-named CachedSharedPreferences call, so calling one before initialize passes
 * a null context. The charger helpers map BatteryManager plug constants and string codes to each
 * other and to localized descriptions, offering wireless only on API 17 and later.
 */
package com.briravex.cpustatsreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.briravex.utilities.CachedSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ApplicationPreferences {
	public final static String PLAY_STORE_LINK = "https://play.google.com/store/apps/developer?id=RYO+Software";

	public static final String CHARGERS_SEPARATOR = ",";

    /**
     * Charger codes returned by getPlugString and matched by getPlugDescription(String) and
     * getAvailablePlugValues.
     */
    public static final String WALL_CHARGER = "wall-charger";
    public static final String USB_CABLE_CHARGER = "usb-cable";
    public static final String WIRELESS_CHARGER = "wireless-charger";

    public final static String SCREEN_ON_EVENT = "screen-on";
	public final static String USER_PRESENT_EVENT = "user-present";

	/**
	 * Current preferences layout version. initialize writes it after running upgrade for any lower
	 * stored version.
	 */
	private static final float VERSION_VALUE = 1.1f;
	private static final String VERSION_KEY = "version";

	public static final String FOREGROUND_SERVICE_KEY = "foreground-service";
    /**
     * Like the other default fields below, this is not final: it holds false, zero or null until
     * initializeConstants fills it from string resources during initialize.
     */
    public static boolean FOREGROUND_SERVICE_DEFAULT;

    public static final String FOREGROUND_SERVICE_NOTIFICATION_SHOWS_TODAY_SCREEN_ON_TIME_KEY = "foreground-service-notification-shows-today-screen-on-time";
    public static boolean FOREGROUND_SERVICE_NOTIFICATION_SHOWS_TODAY_SCREEN_ON_TIME_DEFAULT;

	public final static String RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_KEY = "reset-screen-on-time-when-unplugged-from";
    public static String RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_DEFAULT;

	public final static String HIDE_LESS_USED_FREQUENCIES_KEY = "hide-less-used-frequencies";
    public static boolean HIDE_LESS_USED_FREQUENCIES_DEFAULT;

	public final static String HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_KEY = "hide-frequencies-with-usage-percent-less-of-value";
    public static int HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_DEFAULT;

	public final static String MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_KEY = "min-screen-off-time-needed-to-activate-notifications";
    public static long MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_DEFAULT;

	public final static String SCREEN_ON_EVENT_KEY = "screen-on-event";
    public static String SCREEN_ON_EVENT_DEFAULT;

	public static final String SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_KEY = "show-notifications-if-no-deep-sleep";
	public static boolean SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_DEFAULT;

	public static final String MIN_DEEP_SLEEP_PERCENT_KEY = "min-deep-sleep-percent";
    public static int MIN_DEEP_SLEEP_PERCENT_DEFAULT;

	public static final String SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_KEY = "show-notifications-if-cpu-speed-runaway";
	public static boolean SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_DEFAULT;

	public static final String MAX_CPU_SPEED_RUNAWAY_PERCENT_KEY = "max-cpu-speed-runaway-percent";
    public static int MAX_CPU_SPEED_RUNAWAY_PERCENT_DEFAULT;

	public static final String MIN_CPU_SPEED_RUNAWAY_KEY = "min-cpu-speed-runaway";
    public static int MIN_CPU_SPEED_RUNAWAY_DEFAULT;

    public static String AUTO_HIDE_PREVIOUS_NOTIFICATION_DEFAULT;

	public static final String PRO_VERSION_ACCOUNT_KEY = "pro-account";
	public static final String PRO_VERSION_KEY = "pro-key";

	public static final String LAST_LICENSE_VERIFICATION_TIME = "last-license-verification-time";
	/**
	 * Three hours in milliseconds: 3 × 3600 × 1000 = 10,800,000. The long literal makes the
	 * product long arithmetic.
	 */
	public final static long LICENSE_GRACE_TIME = 3 * 3600 * 1000l;

	/**
	 * Context stored by initialize and used by every accessor; it stays null until then.
	 */
	private static Context iContext;

	private static Context getContext() {
		return iContext;
	}

	@SuppressLint("CommitPrefEdits")
	private static void upgrade(float lastVersion) {
		if (lastVersion < 1.1f) {
			removeKey("cookies-consent-obtained");
		}
	}
	
	private static void initializeConstants() {
		// Boolean.parseBoolean yields false for anything other than "true" (ignoring case). The
		// Integer and Long parses throw NumberFormatException on a non-numeric resource, which
		// propagates out of initialize.
		Context context = getContext();
		ApplicationPreferences.FOREGROUND_SERVICE_DEFAULT = Boolean.parseBoolean(context.getString(R.string.foreground_service_default));
		ApplicationPreferences.FOREGROUND_SERVICE_NOTIFICATION_SHOWS_TODAY_SCREEN_ON_TIME_DEFAULT = Boolean.parseBoolean(context.getString(R.string.foreground_service_notification_shows_today_screen_on_time_default));
		ApplicationPreferences.RESET_SCREEN_ON_TIME_WHEN_UNPLUGGED_FROM_DEFAULT = context.getString(R.string.reset_screen_on_time_when_unplugged_from_default);
		ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_DEFAULT = Boolean.parseBoolean(context.getString(R.string.hide_less_used_frequencies_default));
		ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_DEFAULT = Integer.parseInt(context.getString(R.string.hide_frequencies_with_usage_percent_less_of_value_default));
		ApplicationPreferences.MIN_SCREEN_OFF_TIME_NEEDED_TO_ACTIVATE_NOTIFICATIONS_DEFAULT = Long.parseLong(context.getString(R.string.min_screen_off_time_needed_to_activate_notifications_default));
		ApplicationPreferences.SCREEN_ON_EVENT_DEFAULT = context.getString(R.string.screen_on_event_default);
		ApplicationPreferences.SHOW_NOTIFICATIONS_IF_NO_DEEP_SLEEP_DEFAULT = Boolean.parseBoolean(context.getString(R.string.show_notifications_if_no_deep_sleep_default));
		ApplicationPreferences.MIN_DEEP_SLEEP_PERCENT_DEFAULT = Integer.parseInt(context.getString(R.string.min_deep_sleep_percent_default));
		ApplicationPreferences.SHOW_NOTIFICATIONS_IF_CPU_SPEED_RUNAWAY_DEFAULT = Boolean.parseBoolean(context.getString(R.string.show_notifications_if_cpu_runaway_default));
		ApplicationPreferences.MAX_CPU_SPEED_RUNAWAY_PERCENT_DEFAULT = Integer.parseInt(context.getString(R.string.max_cpu_speed_runaway_percent_default));
		ApplicationPreferences.MIN_CPU_SPEED_RUNAWAY_DEFAULT = Integer.parseInt(context.getString(R.string.min_cpu_speed_runaway_default));
		ApplicationPreferences.AUTO_HIDE_PREVIOUS_NOTIFICATION_DEFAULT = context.getString(R.string.auto_hide_previous_notification_default);
	}

	private static float getPreferencesVersion() {
		// A missing key reads as 0.0, and any exception while reading is swallowed to the same
		// 0.0, so such an install is treated as the oldest version and runs every upgrade step.
		float version = 0.0f;
		try {
			version = ApplicationPreferences.getFloat(VERSION_KEY, 0.0f);
		} catch(Exception e) {}
		return version;
	}

    /** Initializes application preferences
     * @param context: Execution context
     */
	public static void initialize(Context context) {
		// The context must be set and the cache initialized before initializeConstants and
		// getPreferencesVersion run, since both read through them.
		iContext = context;
		CachedSharedPreferences.initialize(context);
		initializeConstants();
		float version = getPreferencesVersion();
		// Example: a stored 1.0 is lower, so upgrade(1.0) runs and 1.1 is written. A stored value
		// above 1.1 skips upgrade and is simply overwritten with 1.1. An equal value writes
		// nothing.
		if (version != ApplicationPreferences.VERSION_VALUE) {
			if (version < VERSION_VALUE) upgrade(version);
			ApplicationPreferences.putFloat(VERSION_KEY, ApplicationPreferences.VERSION_VALUE);
		}
	}

	/**
	 * Each accessor from here on forwards to the same-named CachedSharedPreferences method with
	 * the context saved by initialize; the default is handed through for that class to return when
	 * it applies.
	 */
	public static boolean getBoolean(String name, boolean defaultValue) {
    	return CachedSharedPreferences.getBoolean(getContext(), name, defaultValue);
    }

	public static boolean getOneTimeBoolean(String name, boolean defaultValue) {
    	return CachedSharedPreferences.getOneTimeBoolean(getContext(), name, defaultValue);
    }
	
	public static void putBoolean(String name, boolean value) {
    	CachedSharedPreferences.putBoolean(getContext(), name, value);
    }
	
	public static int getInteger(String name, int defaultValue) {
    	return CachedSharedPreferences.getInteger(getContext(), name, defaultValue);
    }
	
	public static int getOneTimeInteger(String name, int defaultValue) {
    	return CachedSharedPreferences.getOneTimeInteger(getContext(), name, defaultValue);
    }

	public static void putInteger(String name, int value) {
    	CachedSharedPreferences.putInteger(getContext(), name, value);
    }

	public static long getLong(String name, long defaultValue) {
    	return CachedSharedPreferences.getLong(getContext(), name, defaultValue);
    }
	
	public static long getOneTimeLong(String name, long defaultValue) {
    	return CachedSharedPreferences.getOneTimeLong(getContext(), name, defaultValue);
    }

	public static void putLong(String name, long value) {
    	CachedSharedPreferences.putLong(getContext(), name, value);
    }

	public static String getString(String name, String defaultValue) {
    	return CachedSharedPreferences.getString(getContext(), name, defaultValue);
    }
	
	public static String getOneTimeString(String name, String defaultValue) {
    	return CachedSharedPreferences.getOneTimeString(getContext(), name, defaultValue);
    }

	public static void putString(String name, String value) {
    	CachedSharedPreferences.putString(getContext(), name, value);
    }

	public static float getFloat(String name, float defaultValue) {
    	return CachedSharedPreferences.getFloat(getContext(), name, defaultValue);
    }

	public static float getOneTimeFloat(String name, float defaultValue) {
    	return CachedSharedPreferences.getOneTimeFloat(getContext(), name, defaultValue);
    }
	
	public static void putFloat(String name, float value) {
    	CachedSharedPreferences.putFloat(getContext(), name, value);
    }
	
	public static boolean hasKey(String name) {
    	return CachedSharedPreferences.hasKey(getContext(), name);
    }

	public static void removeKey(String name) {
    	CachedSharedPreferences.removeKey(getContext(), name);
    }
	
	public static Set<String> getKeys() {
		return CachedSharedPreferences.getKeys(getContext());
	}
	
	/**
	 * Only the intent is forwarded to CachedSharedPreferences; the context argument is not passed
	 * on.
	 */
	public static String getFromIntent(Context context, Intent intent) {
		return CachedSharedPreferences.getFromIntent(intent);
	}

	public static void setPreferencesReadOnly(boolean readOnly) {
		CachedSharedPreferences.setReadOnly(readOnly);
	}

    /**
     * Gets the proper code for a charger type
     * @param type: Charger type value
     * @return Charger code or null if there is no charger code associated to that type
     */
    public static String getPlugString(int type) {
        // Branches are tested in order. AC and USB map on any API level, but below API 17
        // (JELLY_BEAN_MR1) every other type returns null before BATTERY_PLUGGED_WIRELESS, added at
        // that level, is compared. Example: BATTERY_PLUGGED_USB gives "usb-cable"; a wireless type
        // on API 16 gives null.
        return (type == BatteryManager.BATTERY_PLUGGED_AC) ? WALL_CHARGER :
            (type == BatteryManager.BATTERY_PLUGGED_USB) ? USB_CABLE_CHARGER :
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ? null :
                    (type == BatteryManager.BATTERY_PLUGGED_WIRELESS) ? WIRELESS_CHARGER :
                        null;
    }

    /**
     * Gets the description of plugged power
     * @param type: Charger type value
     * @param pluralEnumeration: Should description be for one charger or for an enumeration of chargers?
     * @return Description of plugged power or null if type value isn't valid
     */
    public static String getPlugDescription(int type, boolean pluralEnumeration) {
        // Uses the same branch order as getPlugString but returns a localized resource string;
        // pluralEnumeration picks the enumeration variant of each resource.
        return (type == BatteryManager.BATTERY_PLUGGED_AC) ?
                    getContext().getString(pluralEnumeration?R.string.charger_type_ac_enumeration:R.string.charger_type_ac) :
                (type == BatteryManager.BATTERY_PLUGGED_USB) ?
                    getContext().getString(pluralEnumeration?R.string.charger_type_usb_cable_enumeration:R.string.charger_type_usb_cable) :
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ?
                        null :
                        (type == BatteryManager.BATTERY_PLUGGED_WIRELESS) ?
                            getContext().getString(pluralEnumeration?R.string.charger_type_wireless_enumeration:R.string.charger_type_wireless) :
                            null;
    }

    /**
	 * Gets the description of plugged power
	 * @param type: Charger type value or charger code
	 * @param pluralEnumeration: Should description be for one charger or for an enumeration of chargers?
	 * @return Description of plugged power or null if type value isn't valid
	 */
	public static String getPlugDescription(String type, boolean pluralEnumeration) {
		// equals is called on the constant, so a null type fails every test and yields null rather
		// than throwing.
		return (WALL_CHARGER.equals(type)) ?
					getContext().getString(pluralEnumeration?R.string.charger_type_ac_enumeration:R.string.charger_type_ac) :
				(USB_CABLE_CHARGER.equals(type)) ?
					getContext().getString(pluralEnumeration?R.string.charger_type_usb_cable_enumeration:R.string.charger_type_usb_cable) :
					(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ?
						null :
						(WIRELESS_CHARGER.equals(type)) ?
								getContext().getString(pluralEnumeration?R.string.charger_type_wireless_enumeration:R.string.charger_type_wireless) :
							null;
	}

	public static List<String> getAvailablePlugValues() {
		// Codes come in a fixed order: wall, USB, then wireless only on API 17 and later. The list
		// therefore has two or three entries.
		List<String> result = new ArrayList<String>();
        result.add(WALL_CHARGER);
		result.add(USB_CABLE_CHARGER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        result.add(WIRELESS_CHARGER);
		}
		return result;
	}
}
