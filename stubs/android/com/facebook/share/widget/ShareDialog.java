// Stand-in for the Facebook SDK's ShareDialog (sign-in service, not served by any registry here):
// no dialog opens; showing reports, on the main thread, success to the registered callback when a
// Facebook user is signed in (an AccessToken is set), as if the user posted, and an error otherwise.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    /**
     * The CallbackManager is ignored; the SDK routes share results through it from
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (AccessToken.getCurrentAccessToken() == null || callback == null) {
            ShareApi.reportNoNetwork(content, callback);
            return;
        }
        final FacebookCallback<Sharer.Result> shared = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shared.onSuccess(new Sharer.Result());
            }
        });
    }
}
