// Stand-in for Google Play services' GoogleCloudMessaging (a Google push service, not served by
// any registry here): register gives a registration id made from the sender ids and the app's
// package, the same on every call until unregister forgets it. send, the service's sending side
// (called by the backend stand-in), delivers a message to the app registered under an id as the
// RECEIVE broadcast that the app's push receiver takes.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private Context context;
    private final String packageName;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    /** Sends the data to the app registered under the id; false when no app holds that id. */
    public static synchronized boolean send(String registrationId, Map<String, String> data) {
        if (instance == null || registrationId == null || !registrationId.equals(instance.registrationId)) {
            return false;
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(instance.packageName);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        instance.context.sendBroadcast(intent);
        return true;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new GoogleCloudMessaging(app);
        }
        instance.context = app; // the app's current process
        return instance;
    }

    /**
     * Returns at once with no network call; the real register blocks on the network and must not
     * run on the main thread.
     */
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
