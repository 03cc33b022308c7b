package com.briravex.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Utilities to manage power sources
 */

public class PowerUtilities {
	/**
	 * Reads the sticky battery broadcast, so nothing is registered. Returns a BATTERY_PLUGGED_*
	 * value, or 0 when unplugged or when there is no battery broadcast yet.
	 */
	public static int getPluggedSource(Context context) {
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return (intent == null) ? 0 : intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
	}
}
