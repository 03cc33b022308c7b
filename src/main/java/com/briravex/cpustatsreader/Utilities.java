package com.briravex.cpustatsreader;

import android.content.Context;
import android.content.res.Resources;

import com.briravex.utilities.DateTimeUtilities;
import com.briravex.utilities.StringUtilities;
import com.briravex.utilities.TimeUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts for durations and percents. A duration is given in words, in hours, minutes and seconds
 * (no days), e.g. "26 hours, 3 minutes and 5 seconds".
 */
public class Utilities {
	private static final int[] TIME_UNITS_RESOURCES = { R.plurals.hours_value, R.plurals.minutes_value, R.plurals.seconds_value };

	/**
	 * Units start at the largest one that isn't zero. short_form keeps only that unit and the
	 * next; without show_seconds seconds are left out, except for a time under a minute;
	 * hide_zero_units leaves out the units after the first that are zero. A negative time reads
	 * as 0.
	 */
	private static String getDurationString(Context context, long time, boolean short_form, boolean show_seconds, boolean hide_zero_units) {
		Resources resources = context.getResources();
		long seconds = Math.max(0, time) / 1000;
		long[] values = { seconds / 3600, (seconds / 60) % 60, seconds % 60 };
		int first = 0, last = (show_seconds || (seconds < 60)) ? 2 : 1;
		while ((first < last) && (values[first] == 0)) first++;
		if (short_form) last = Math.min(last, first + 1);
		List<String> units = new ArrayList<String>();
		for (int i=first; i<=last; i++) {
			if ((i == first) || (values[i] != 0) || (! hide_zero_units))
				units.add(resources.getQuantityString(TIME_UNITS_RESOURCES[i], (int) Math.min(values[i], Integer.MAX_VALUE), values[i]));
		}
		return StringUtilities.join(units, context.getString(R.string.strings_middle_separator), context.getString(R.string.strings_and_separator));
	}

	/**
	 * The time text wrapped by time_resource when it isn't 0, e.g. "more than %1$s"; then put
	 * into format_resource, when it isn't 0, as %1$s, followed by the other arguments.
	 */
	private static String format(Context context, String time_text, int format_resource, int time_resource, Object... params) {
		if (time_resource != 0) time_text = context.getString(time_resource, time_text);
		if (format_resource == 0) return time_text;
		Object[] arguments = new Object[params.length + 1];
		arguments[0] = time_text;
		System.arraycopy(params, 0, arguments, 1, params.length);
		return context.getString(format_resource, arguments);
	}

	/**
	 * time as a duration in words (see getDurationString for the flags), optionally wrapped by
	 * time_resource and put into format_resource as %1$s, with params as %2$s and on.
	 */
	public static String getTimeString(Context context, long time, int format_resource, int time_resource, boolean short_form, boolean show_seconds, boolean hide_zero_units, Object... params) {
		return format(context, getDurationString(context, time, short_form, show_seconds, hide_zero_units), format_resource, time_resource, params);
	}

	public static String getTimeString(Context context, int format_resource, int time_resource, long from, long time, boolean hide_unknown_time) {
		return getTimeString(context, format_resource, time_resource, from, time, time, hide_unknown_time);
	}

	/**
	 * A time since from, an elapsed-realtime timestamp (0 is the boot). Gives null when
	 * hide_unknown_time is set and real_time is negative (unknown); time is the duration shown,
	 * which callers may raise above real_time, e.g. to one minute for "less than 1 minute".
	 * Format arguments: %1$s the time text (wrapped by time_resource when it isn't 0), %2$s from
	 * as a date and time, %3$s and on params. Seconds are shown only when time_resource is 0,
	 * since the "less than" or "more than" wrappers count whole minutes.
	 */
	public static String getTimeString(Context context, int format_resource, int time_resource, long from, long time, long real_time, boolean hide_unknown_time, Object... params) {
		if (hide_unknown_time && (real_time < 0)) return null;
		String time_text = getDurationString(context, time, false, time_resource == 0, true);
		if (format_resource == 0) return format(context, time_text, 0, time_resource);
		Object[] arguments = new Object[params.length + 1];
		arguments[0] = DateTimeUtilities.getStringDateTime(context, R.string.date_time, TimeUtilities.getCurrentTimeFromElapsedTime(from), false);
		System.arraycopy(params, 0, arguments, 1, params.length);
		return format(context, time_text, format_resource, time_resource, arguments);
	}

	/**
	 * One decimal and a percent sign, e.g. "12.5%".
	 */
	public static String getPercent(Context context, double percent) {
		return context.getString(R.string.percent_float, (float) percent);
	}
}
