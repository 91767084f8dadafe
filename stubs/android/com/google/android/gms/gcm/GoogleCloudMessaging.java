// Stand-in for Google Play services' GoogleCloudMessaging (a Google push service, not served by
// any registry here): register gives a registration id made from the sender ids and the app's
// package, the same on every call until unregister forgets it. No messages are ever delivered.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final String packageName;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        if (registrationId == null) {
            registrationId = "reg-" + TextUtils.join(",", senderIds) + "-" + packageName;
            Log.i("GoogleCloudMessaging", "registered " + registrationId);
        }
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        registrationId = null;
    }
}
