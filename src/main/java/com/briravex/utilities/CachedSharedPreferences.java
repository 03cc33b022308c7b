package com.briravex.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's default preferences with their values kept in memory. Every change is committed at
 * once and announced with an ACTION_PREFERENCES_CHANGED broadcast naming the key. Entries that
 * others write to the same file (the preference screen's own) reach the cache through a change
 * listener.
 */
public class CachedSharedPreferences {
	public static final String ACTION_PREFERENCES_CHANGED = CachedSharedPreferences.class.getName() + ".PREFERENCES_CHANGED";
	private static final String EXTRA_KEY = "key";

	private static SharedPreferences iPreferences = null;
	private static final Map<String, Object> iCache = new HashMap<String, Object>();
	private static boolean iReadOnly = false;

	/**
	 * Kept in a field because SharedPreferences only holds its listeners weakly. A null key means
	 * the file was cleared, so everything is read again.
	 */
	private static final SharedPreferences.OnSharedPreferenceChangeListener iListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			synchronized (CachedSharedPreferences.class) {
				if (preferences != iPreferences) return;
				if (key == null) reload();
				else {
					Map<String, ?> values = preferences.getAll();
					if (values.containsKey(key)) iCache.put(key, values.get(key));
					else iCache.remove(key);
				}
			}
		}
	};

	private static void reload() {
		iCache.clear();
		iCache.putAll(iPreferences.getAll());
	}

	/**
	 * Loads every stored value. Running it again, as a new Application does, starts over with
	 * the file's values and writes allowed.
	 */
	public static synchronized void initialize(Context context) {
		if (iPreferences != null) iPreferences.unregisterOnSharedPreferenceChangeListener(iListener);
		iPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		iReadOnly = false;
		reload();
		iPreferences.registerOnSharedPreferenceChangeListener(iListener);
	}

	private static void checkInitialized(Context context) {
		if (iPreferences == null) initialize(context);
	}

	/**
	 * A value stored with another type throws ClassCastException, as SharedPreferences does.
	 */
	@SuppressWarnings("unchecked")
	private static synchronized <T> T get(Context context, String name, T default_value) {
		checkInitialized(context);
		return iCache.containsKey(name) ? (T) iCache.get(name) : default_value;
	}

	/**
	 * The cache is updated before the commit, so the listener's own update finds the same value.
	 */
	@SuppressLint("CommitPrefEdits")
	private static synchronized void put(Context context, String name, Object value) {
		checkInitialized(context);
		if (iReadOnly) return;
		SharedPreferences.Editor editor = iPreferences.edit();
		if (value instanceof Boolean) editor.putBoolean(name, (Boolean) value);
		else if (value instanceof Integer) editor.putInt(name, (Integer) value);
		else if (value instanceof Long) editor.putLong(name, (Long) value);
		else if (value instanceof Float) editor.putFloat(name, (Float) value);
		else editor.putString(name, (String) value);
		iCache.put(name, value);
		editor.commit();
		notifyChange(context, name);
	}

	private static void notifyChange(Context context, String name) {
		context.sendBroadcast(new Intent(ACTION_PREFERENCES_CHANGED).putExtra(EXTRA_KEY, name));
	}

	public static boolean getBoolean(Context context, String name, boolean default_value) {
		return get(context, name, default_value);
	}

	public static synchronized boolean getOneTimeBoolean(Context context, String name, boolean default_value) {
		boolean value = getBoolean(context, name, default_value);
		removeKey(context, name);
		return value;
	}

	public static void putBoolean(Context context, String name, boolean value) {
		put(context, name, value);
	}

	public static int getInteger(Context context, String name, int default_value) {
		return get(context, name, default_value);
	}

	public static synchronized int getOneTimeInteger(Context context, String name, int default_value) {
		int value = getInteger(context, name, default_value);
		removeKey(context, name);
		return value;
	}

	public static void putInteger(Context context, String name, int value) {
		put(context, name, value);
	}

	public static long getLong(Context context, String name, long default_value) {
		return get(context, name, default_value);
	}

	public static synchronized long getOneTimeLong(Context context, String name, long default_value) {
		long value = getLong(context, name, default_value);
		removeKey(context, name);
		return value;
	}

	public static void putLong(Context context, String name, long value) {
		put(context, name, value);
	}

	public static String getString(Context context, String name, String default_value) {
		return get(context, name, default_value);
	}

	public static synchronized String getOneTimeString(Context context, String name, String default_value) {
		String value = getString(context, name, default_value);
		removeKey(context, name);
		return value;
	}

	/**
	 * A null value removes the key, as SharedPreferences does.
	 */
	public static void putString(Context context, String name, String value) {
		if (value == null) removeKey(context, name);
		else put(context, name, value);
	}

	public static float getFloat(Context context, String name, float default_value) {
		return get(context, name, default_value);
	}

	public static synchronized float getOneTimeFloat(Context context, String name, float default_value) {
		float value = getFloat(context, name, default_value);
		removeKey(context, name);
		return value;
	}

	public static void putFloat(Context context, String name, float value) {
		put(context, name, value);
	}

	public static synchronized boolean hasKey(Context context, String name) {
		checkInitialized(context);
		return iCache.containsKey(name);
	}

	/**
	 * A missing key is left alone and announces nothing.
	 */
	public static synchronized void removeKey(Context context, String name) {
		checkInitialized(context);
		if (iReadOnly || !iCache.containsKey(name)) return;
		iCache.remove(name);
		iPreferences.edit().remove(name).commit();
		notifyChange(context, name);
	}

	/**
	 * Returns a copy, so callers may remove keys while walking it.
	 */
	public static synchronized Set<String> getKeys(Context context) {
		checkInitialized(context);
		return new HashSet<String>(iCache.keySet());
	}

	/**
	 * The key named by an ACTION_PREFERENCES_CHANGED broadcast.
	 */
	public static String getFromIntent(Intent intent) {
		return intent.getStringExtra(EXTRA_KEY);
	}

	/**
	 * While read-only, puts and removals are ignored and reads go on as before.
	 */
	public static synchronized void setReadOnly(boolean read_only) {
		iReadOnly = read_only;
	}
}
