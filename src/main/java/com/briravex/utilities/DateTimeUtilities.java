package com.briravex.utilities;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Utilities to manage dates and times of day
 */

public class DateTimeUtilities {
	private static final long DAY_TIME = 24 * 3600 * 1000L;

	/**
	 * Start of the local day that holds time. E.g. 14:35:10 on a day gives 00:00:00 of that day.
	 */
	public static long toMidnightTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Start of the minute after time. E.g. 14:35:10 gives 14:36:00, and 14:35:00 gives 14:36:00.
	 */
	public static long toNextMinuteStart(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MINUTE, 1);
		return calendar.getTimeInMillis();
	}

	/**
	 * Calendar days from the local date of from_time to the local date of to_time, negative when
	 * to_time is on an earlier day. 23:50 and 00:10 of the next day are 1 day apart. Rounding
	 * absorbs the 23 or 25 hour days of daylight saving changes.
	 */
	public static int getDays(long from_time, long to_time) {
		return (int) Math.round((toMidnightTime(to_time) - toMidnightTime(from_time)) / (double) DAY_TIME);
	}

	/**
	 * Date and time of day in the device's locale. With a format resource the result is
	 * getString(format_resource, date, time), else date and time joined by a space.
	 */
	public static String getStringDateTime(Context context, int format_resource, long time, boolean show_seconds) {
		Date date = new Date(time);
		String date_text = android.text.format.DateFormat.getDateFormat(context).format(date);
		String time_text = show_seconds ?
				DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date) :
				android.text.format.DateFormat.getTimeFormat(context).format(date);
		return (format_resource != 0) ? context.getString(format_resource, date_text, time_text) : date_text + " " + time_text;
	}
}
