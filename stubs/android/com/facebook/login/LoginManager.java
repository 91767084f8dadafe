// Stand-in for the Facebook SDK's LoginManager (sign-in service, not served by any registry here):
// no Facebook screen is shown. A log-in posts its result to the main thread and hands it to the
// onActivityResult of the activity or fragment that started it, which forwards it to its
// CallbackManager: onSuccess when a run or test has set an AccessToken, onCancel when none is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {

    static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (resultCode == Activity.RESULT_OK && token != null) {
                    // onError is never called here, unlike the SDK, which reports failed log-ins
                    // through it.
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, null, permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(null, fragment, permissions);
    }

    /**
     * Publish permissions take the same path as read ones here; the SDK asks for them separately.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, null, permissions);
    }

    /** Signs out: clears the current token and profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(final Activity activity, final Fragment fragment, Collection<String> permissions) {
        Log.i("LoginManager", "Facebook log-in asked for " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int resultCode = AccessToken.getCurrentAccessToken() != null
                        ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                if (fragment != null) {
                    fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode, null);
                } else if (activity != null) {
                    deliverToActivity(activity, resultCode);
                }
            }
        });
    }

    // Activity.onActivityResult is protected, so it is reached the way the framework reaches it:
    // on the activity's own (most derived) override.
    private static void deliverToActivity(Activity activity, int resultCode) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(activity, LOGIN_REQUEST_CODE, resultCode, null);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new FacebookException(String.valueOf(cause));
            } catch (IllegalAccessException e) {
                throw new FacebookException(e.toString());
            }
            return;
        }
    }
}
