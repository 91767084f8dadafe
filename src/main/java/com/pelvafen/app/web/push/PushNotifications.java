/*
 * Handles incoming pushes. onReceive drops an intent with another action or with no extras, parses
 * the extras with ApiResponseParser.fromBundle and passes the result to deliver. deliver looks up
 * a listener on the App object and hands it the notification. Only when there is no listener does
 * show post a status bar entry, and then only if AppPrefs allows notifications.
 */
package com.pelvafen.app.web.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.pelvafen.app.model.Notification;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.SplashScreen;
import com.pelvafen.app.web.ApiResponseParser;

/**
 * Receives the push messages (action com.google.android.c2dm.intent.RECEIVE), turns their extras
 * into a Notification and hands it to a listener that App holds, which the open ClubScreen
 * installs: a person's chat message (types 6 and 7) to getPushClient (its chat listener), any
 * other push to getBackupPushClient. With no listener the push is shown in
 * the status bar, if the user lets notifications show; cancel removes those.
 */
public class PushNotifications extends BroadcastReceiver
{
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String CHANNEL_ID = "club_notifications";
	/**
	 * A fixed id means each new status bar push replaces the previous one rather than adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (!ACTION_RECEIVE.equals(intent.getAction()) || extras == null || extras.isEmpty())
			return;

		deliver(context, ApiResponseParser.fromBundle(extras));
	}

	private static void deliver(Context context, Notification notification)
	{
		NotificationListener listener = null;
		// When the application object is not App, the listener stays null and the push falls
		// through to the status bar path.
		if (context.getApplicationContext() instanceof App)
		{
			App app = (App) context.getApplicationContext();
			boolean chatMessage = notification.isMessageMessageType() && !notification.isGameOrClubMessageType();
			// A chat message goes to the backup client when no chat listener is set. For example,
			// a type 6 push with getPushClient null still reaches getBackupPushClient, which may
			// itself be null.
			listener = (chatMessage && app.getPushClient() != null) ? app.getPushClient() : app.getBackupPushClient();
		}

		// A listener always takes precedence, and the show preference is checked only when there
		// is none.
		if (listener != null)
			listener.onNotification(notification);
		else if (AppPrefs.isShowNotifications(context))
			show(context, notification);
	}

	public static void cancel(Context context)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	private static void show(Context context, Notification notification)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, SplashScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras; the immutable flag is required for apps targeting API 31 and up.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		android.app.Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			// From API 26 a notification needs a channel. Creating an existing channel again keeps
			// the settings the user gave it.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new android.app.Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new android.app.Notification.Builder(context);
		}

		int icon = context.getApplicationInfo().icon;
		// The icon falls back to the system chat icon when the app has none, and the title falls
		// back to the app label when the push has no header.
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(notification.header != null ? notification.header : context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(notification.message)
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
