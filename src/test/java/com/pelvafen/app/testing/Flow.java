package com.pelvafen.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.LoginScreen;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Test helpers: the backend stand-in, waiting for the app's tasks, and a logged-in main screen. */
public final class Flow {

    public static final String EMAIL = "anna@example.com";
    public static final String PASSWORD = "secret123";

    private Flow() {
    }

    /** The backend stand-in, reseeded, with the app pointed at it. */
    public static BackendServer backend() {
        try {
            return BackendServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds (the app's tasks run on real threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("Timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the given one started next, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        final Activity source = from;
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(source).getNextStartedActivity()) != null);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("Started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Logs in on the real LoginScreen and returns the MainScreen that it opens. */
    public static MainScreen loggedIn(String email, String password) {
        backend();
        Intent intent = new Intent().putExtra("email", email);
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) login.findViewById(R.id.sign_in_password)).setText(password);
        login.findViewById(R.id.sign_in_btn).performClick();
        MainScreen main = next(login, MainScreen.class);
        idle();
        return main;
    }

    public static MainScreen loggedIn() {
        return loggedIn(EMAIL, PASSWORD);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible fragment of the activity (the top of the main panel or an overlay). */
    public static Fragment visible(FragmentActivity activity) {
        idle();
        return ScreenNavigator.findVisibleFragment(activity);
    }

    /** Waits until a fragment of the type is visible and returns it. */
    public static <T extends Fragment> T waitForFragment(final FragmentActivity activity, final Class<T> type) {
        waitFor(() -> type.isInstance(ScreenNavigator.findVisibleFragment(activity)));
        return type.cast(ScreenNavigator.findVisibleFragment(activity));
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
