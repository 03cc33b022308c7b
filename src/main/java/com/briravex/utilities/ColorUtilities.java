package com.briravex.utilities;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

/** Utilities to manage colors
 */

public class ColorUtilities {
	public static int getColorFromResource(Context context, int resource_id) {
		return ContextCompat.getColor(context, resource_id);
	}

	/**
	 * Adds value to the color channel by channel, reading value as 0xRRGGBB, so 9509 (0x002525)
	 * raises green and blue by 37. Each channel stops at 255 and alpha is kept.
	 */
	public static int increase(int color, int value) {
		return Color.argb(Color.alpha(color),
				Math.min(255, Color.red(color) + ((value >> 16) & 0xFF)),
				Math.min(255, Color.green(color) + ((value >> 8) & 0xFF)),
				Math.min(255, Color.blue(color) + (value & 0xFF)));
	}
}
