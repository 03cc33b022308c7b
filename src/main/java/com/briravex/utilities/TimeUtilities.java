/*
 * Converts times between the wall clock (System.currentTimeMillis) and the boot-based elapsed
 * clock (SystemClock.elapsedRealtime) by reading both now and shifting by their gap, and builds or
 * measures offsets on either clock.
 */
package com.briravex.utilities;

import android.os.SystemClock;

/** Utilities to manage time values
 */

public class TimeUtilities {
	public static long getCurrentTimeFromElapsedTime(long elapsed_time) {
		long current_elapsed_time = SystemClock.elapsedRealtime();
		long current_time_millis = System.currentTimeMillis();
		// The given elapsed time's age is subtracted from the wall clock; e.g. elapsed now 10000,
		// given 4000, wall now 500000 gives 494000.
		return current_time_millis - (current_elapsed_time - elapsed_time);
	}
	
	public static long getElapsedTimeFromCurrentTime(long current_time) {
		long current_elapsed_time = SystemClock.elapsedRealtime();
		long current_time_millis = System.currentTimeMillis();
		// The given wall time's age is subtracted from the current elapsed time, so a future wall
		// time maps to a later elapsed value.
		return current_elapsed_time - (current_time_millis - current_time);
	}
	
	public static long getElapsedTime(long delta) {
		return SystemClock.elapsedRealtime() + delta;
	}
	
	public static long getElapsedTime() {
		return getElapsedTime(0);
	}
	
	/**
	 * Negative once the given elapsed time has passed.
	 */
	public static long getDeltaFromElapsedTime(long elapsed_time) {
		return elapsed_time - getElapsedTime();
	}
	
	public static long getCurrentTime(long delta) {
		return System.currentTimeMillis() + delta;
	}
	
	public static long getCurrentTime() {
		return getCurrentTime(0);
	}
	
	public static long getDeltaFromCurrentTime(long current_time) {
		return current_time - getCurrentTime();
	}

    /**
     * Unlike elapsedRealtime, this clock stops during deep sleep.
     */
    public static long getUptimeMillis() {
        return SystemClock.uptimeMillis();
    }
}
