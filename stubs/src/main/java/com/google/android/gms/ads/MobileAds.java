/*
 * Stand-in for the ads SDK class of this name, which isn't served here. It does no network work.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/**
	 * There is no SDK to start, so this does nothing.
	 */
	public static void initialize(Context context, String application_id) {
	}
}
