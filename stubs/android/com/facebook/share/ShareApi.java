// Stand-in for the Facebook SDK's ShareApi (sign-in service, not served by any registry here):
// there is no network to Facebook, so every share reports an error to its callback on the main
// thread.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        reportNoNetwork(content, callback);
    }

    /** Also used by ShareDialog: posts onError to the main thread. */
    public static void reportNoNetwork(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        Log.i("ShareApi", "Facebook share not sent (stand-in, no network): " + content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("Facebook sharing is not available"));
                }
            }
        });
    }
}
