package com.briravex.utilities;

import android.app.Notification;
import android.app.Service;
import android.support.v4.app.NotificationManagerCompat;

/**
 * The notification a service keeps while it runs. update() shows what build() gives, as the
 * service's foreground notification when asked for, and removes it when build() gives null.
 */
public abstract class ServiceNotification {
	private final Service iService;
	private final int iId;
	private final boolean iForeground;

	public ServiceNotification(Service service, int id, boolean foreground) {
		iService = service;
		iId = id;
		iForeground = foreground;
	}

	protected abstract Notification build();

	public void update() {
		Notification notification = build();
		if (notification == null) hide();
		else if (iForeground) iService.startForeground(iId, notification);
		else NotificationManagerCompat.from(iService).notify(iId, notification);
	}

	@SuppressWarnings("deprecation")
	public void hide() {
		if (iForeground) iService.stopForeground(true);
		else NotificationManagerCompat.from(iService).cancel(iId);
	}
}
