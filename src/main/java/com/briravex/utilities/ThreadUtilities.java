package com.briravex.utilities;

/** Utilities to manage threads
 */

public class ThreadUtilities {
	/**
	 * An interrupt ends the wait early and is kept on the thread, so a cancelled task stops
	 * waiting at its next sleep too.
	 */
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
