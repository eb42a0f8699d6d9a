/*
 * Base for notifiers tied to an SnsService: the constructor keeps the service and looks up the
 * system NotificationManager from it once. Subclasses then reach both through the getters instead
 * of resolving them for each notification.
 */
package com.renlario.childrenpalace.app.op.service.receiver;

import android.app.NotificationManager;
import android.content.Context;

import com.renlario.childrenpalace.app.op.service.SnsService;
import com.renlario.childrenpalace.app.receiver.Notifiy;

public abstract class AbstractNotifiy implements Notifiy {
	private SnsService service;
	private NotificationManager notificationManager = null;

	public AbstractNotifiy(SnsService context) {
		this.service = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public NotificationManager getNotificationManager() {
		return this.notificationManager;
	}

	public SnsService getService() {
		return this.service;
	}

}
