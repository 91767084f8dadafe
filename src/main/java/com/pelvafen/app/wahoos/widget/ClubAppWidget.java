/*
 * Draws the home-screen widget and asks for it to be redrawn. requestUpdate finds every placed
 * instance of this provider and broadcasts an update carrying their ids, which arrives in
 * onUpdate. onUpdate reads the unread count once, then sets it and a tap that opens SplashScreen
 * on each widget id.
 */
package com.pelvafen.app.wahoos.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.wahoos.SplashScreen;

/**
 * Home-screen widget showing the count of unread notifications; a tap opens the app.
 */
public class ClubAppWidget extends AppWidgetProvider {

    /** Asks every placed widget of this app to redraw. */
    public static void requestUpdate(Context context) {
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, ClubAppWidget.class));
        // The broadcast names this class explicitly, so only this provider receives it, and
        // onUpdate gets the ids found above as appWidgetIds.
        Intent intent = new Intent(context, ClubAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        int unread = AppPrefs.countUnreadNotifications(context);
        // One immutable pending intent with request code 0 serves every widget.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashScreen.class), PendingIntent.FLAG_IMMUTABLE);
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.club_app_widget);
            views.setTextViewText(R.id.widget_count, Integer.toString(unread));
            views.setOnClickPendingIntent(R.id.widget_root, open);
            manager.updateAppWidget(id, views);
        }
    }
}
