/*
 * Checks one runtime permission and asks the user for it through the support library's compat
 * helpers, which handle the API level checks; the answer comes back later, keyed by request_code.
 */
package com.briravex.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Utilities to manage runtime permissions
 */

public class PermissionUtilities {
	public static boolean permissionGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The answer arrives in the activity's onRequestPermissionsResult with request_code.
	 */
	public static void requestPermission(Activity activity, String permission, int request_code) {
		// The request takes a list, so the single permission is wrapped in an array.
		ActivityCompat.requestPermissions(activity, new String[] { permission }, request_code);
	}
}
