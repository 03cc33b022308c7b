package com.briravex.utilities;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/** Utilities to manage the status bar
 */

public class StatusBarUtilities {
	/**
	 * Only from API 21, where the window draws the status bar background; older releases keep
	 * the theme's status bar.
	 */
	public static void setColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(color);
		}
	}
}
