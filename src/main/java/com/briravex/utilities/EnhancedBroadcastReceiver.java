package com.briravex.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A receiver that registers itself on its context for a list of actions. It may be enabled again
 * after disable().
 */
public abstract class EnhancedBroadcastReceiver extends BroadcastReceiver {
	private final Context iContext;
	private boolean iEnabled = false;

	public EnhancedBroadcastReceiver(Context context) {
		iContext = context;
	}

	/**
	 * Registers for the actions (strings), replacing an earlier registration, then calls
	 * onEnabled(). From API 33 the receiver is exported, since the system's screen and power
	 * broadcasts must reach it.
	 */
	public synchronized void enable(Object[] actions) {
		IntentFilter filter = new IntentFilter();
		for (Object action : actions) filter.addAction((String) action);
		disable();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) iContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		else iContext.registerReceiver(this, filter);
		iEnabled = true;
		onEnabled();
	}

	public synchronized void disable() {
		if (iEnabled) {
			iContext.unregisterReceiver(this);
			iEnabled = false;
		}
	}

	protected void onEnabled() {
	}
}
