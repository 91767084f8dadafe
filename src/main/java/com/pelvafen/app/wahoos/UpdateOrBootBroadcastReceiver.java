/*
 * Re-registers the app for Google Cloud Messaging whenever this receiver gets a broadcast. It logs
 * the action and then, on a new thread, stores the returned registration id through AppPrefs.
 */
package com.pelvafen.app.wahoos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;

import java.io.IOException;

public class UpdateOrBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Defaults to an empty string when there is no intent. getAction itself may still return
        // null, which only shows up in the log.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        Logger.logDebug("UpdateOrBootBroadcastReceiver",
                "UpdateOrBootBroadcastReceiver action: " + action);

        // Re-register for push messages on a background thread
        Thread updateOrBootRegistrationThread = new Thread() {
            @Override
            public void run() {
                // register is a blocking network call, which is not allowed on the main thread
                // where onReceive runs, so it runs on this separate thread.
                GoogleCloudMessaging gcmObj = GoogleCloudMessaging.getInstance(context);
                if (gcmObj != null) {
                    try {
                        String appId = "YOUR_GCM_SENDER_ID";
                        String aId = gcmObj.register(appId);
                        AppPrefs.setAppInstallRegId(context, aId);
                    } catch (IOException e) {
                        Logger.logError("UpdateOrBootBroadcastReceiver", e.getMessage());
                        Logger.logException(e);
                    }
                }
            }
        };
        updateOrBootRegistrationThread.start();

    }

}
