// Stand-in for Fabric (a reporting service, not served by any registry here): starting it only
// logs one line; nothing is recorded or sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "reporting stand-in started with " + kits.length + " kit(s); nothing is sent");
    }
}
