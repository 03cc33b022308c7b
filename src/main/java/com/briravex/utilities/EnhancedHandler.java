package com.briravex.utilities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that works for an owner. Messages reach onHandleMessage only while an owner
 * is set, so a handler that outlives its owner drops them.
 */
public abstract class EnhancedHandler extends Handler {
	private Object iOwner = null;

	public EnhancedHandler() {
		super(Looper.getMainLooper());
	}

	public synchronized void setOwner(Object owner) {
		iOwner = owner;
	}

	/**
	 * Only the current owner can unset itself; onOwnerUnassigned() then runs.
	 */
	public synchronized void unsetOwner(Object owner) {
		if (iOwner == owner) {
			iOwner = null;
			onOwnerUnassigned();
		}
	}

	public synchronized Object getOwner() {
		return iOwner;
	}

	@Override
	public void handleMessage(Message message) {
		Object owner = getOwner();
		if (owner != null) onHandleMessage(message, owner);
	}

	protected abstract void onHandleMessage(Message message, Object owner);

	protected void onOwnerUnassigned() {
	}
}
