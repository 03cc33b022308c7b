/*
 * Logs every broadcast this receiver gets and, only for the app's own package-replaced action,
 * notifies EventsProcessorService.
 */
package com.briravex.cpustatsreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briravex.utilities.LogUtilities;

public class PackageReplacedReceiver extends BroadcastReceiver {	
	@Override 
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtilities.show(this, String.format("Received event %s", action));
		// Comparing from the constant side keeps a null action from throwing.
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) EventsProcessorService.onPackageReplaced(context);
	}
}
