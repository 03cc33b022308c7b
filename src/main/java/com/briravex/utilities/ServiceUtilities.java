package com.briravex.utilities;

import android.app.ActivityManager;
import android.content.Context;

/** Utilities to manage services
 */

public class ServiceUtilities {
	/**
	 * Looks for the class among the running services. From API 26 the system lists only the
	 * app's own services, which is all this is asked about.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isRunning(Context context, Class<?> service_class) {
		ActivityManager activity_manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service_info : activity_manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service_class.getName().equals(service_info.service.getClassName())) return true;
		}
		return false;
	}
}
