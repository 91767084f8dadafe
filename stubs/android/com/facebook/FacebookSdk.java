// Stand-in for the Facebook SDK's FacebookSdk (sign-in service, not served by any registry here):
// initialising only logs a line; the state lives in AccessToken and Profile.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "Facebook stand-in initialised for " + context.getPackageName());
    }
}
