/*
 * Logs each received broadcast action and passes only the boot-completed action on to the events
 * processor service.
 */
package com.briravex.cpustatsreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briravex.utilities.LogUtilities;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		LogUtilities.show(this,String.format("Received event %s",action));
    	// Calling equals on the constant means an intent with no action is simply ignored instead
    	// of throwing a NullPointerException.
    	if (Intent.ACTION_BOOT_COMPLETED.equals(action)) EventsProcessorService.onBootCompleted(context);
	}
}
