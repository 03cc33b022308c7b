package com.briravex.utilities;

import android.util.Log;

/** Utilities to write the app's log
 */

public class LogUtilities {
	/**
	 * The tag is the simple name of the source's class, or of the source itself when it is a
	 * class. Anonymous classes have no simple name, so their full name is used.
	 */
	private static String getTag(Object source) {
		Class<?> source_class = (source instanceof Class) ? (Class<?>) source : source.getClass();
		String tag = source_class.getSimpleName();
		return tag.isEmpty() ? source_class.getName() : tag;
	}

	public static void show(Object source, String message) {
		Log.d(getTag(source), message);
	}

	public static void show(Object source, Exception e) {
		Log.e(getTag(source), e.toString(), e);
	}
}
