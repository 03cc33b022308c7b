package com.briravex.utilities;

import java.util.List;

/** Utilities to manage strings
 */

public class StringUtilities {
	public static boolean isNullOrEmpty(String string) {
		return (string == null) || string.isEmpty();
	}

	/**
	 * Returns default_value when the index is outside the array.
	 */
	public static String getStringByIndex(String[] strings, int index, String default_value) {
		return ((index >= 0) && (index < strings.length)) ? strings[index] : default_value;
	}

	public static String join(List<String> strings, String separator) {
		return join(strings, separator, separator);
	}

	/**
	 * The last two strings are joined with last_separator, so ["a", "b", "c"] with ", " and
	 * " and " gives "a, b and c". An empty list gives "".
	 */
	public static String join(List<String> strings, String separator, String last_separator) {
		StringBuilder string_builder = new StringBuilder();
		for (int i=0, count=strings.size(); i<count; i++) {
			if (i > 0) string_builder.append((i == count - 1) ? last_separator : separator);
			string_builder.append(strings.get(i));
		}
		return string_builder.toString();
	}
}
