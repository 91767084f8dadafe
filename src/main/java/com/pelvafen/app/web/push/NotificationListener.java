package com.pelvafen.app.web.push;

import com.pelvafen.app.model.Notification;

/**
 * Receives the push notifications that PushNotifications delivers. Called on the receiver's
 * thread; implementations post UI work to their own handler.
 */
public interface NotificationListener
{
	/**
	 * Must return quickly, since onReceive waits on it.
	 */
	void onNotification(Notification notification);
}
