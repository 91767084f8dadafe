package com.pelvafen.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.fragments.BaseFragment;
import com.pelvafen.app.ui.fragments.ClubSocialInviteFragment;
import com.pelvafen.app.ui.fragments.ContestFragment;
import com.pelvafen.app.ui.fragments.ProfileEditFragment;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.wahoos.LoginScreen;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Test helpers: the backend stand-in, waiting for the app's tasks, and a logged-in main screen. */
public final class Flow {

    public static final String EMAIL = "anna@example.com";
    public static final String PASSWORD = "secret123";

    /** The app's AsyncTasks run here, one at a time as a device's default executor runs them. */
    private static final ExecutorService taskThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AppTasks");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger pendingTasks = new AtomicInteger();
    private static final Executor appTasks = task -> {
        pendingTasks.incrementAndGet();
        taskThread.execute(() -> {
            try {
                task.run();
            } finally {
                pendingTasks.decrementAndGet();
            }
        });
    };

    private Flow() {
    }

    /**
     * Run by Robolectric (META-INF/services) before each test creates its application: the test
     * starts as a new process of the app. The previous test's tasks are waited for (Robolectric
     * then drops what they posted to the main looper, so nothing reaches the new test or the
     * reseeded backend), the app's static state is cleared, and the app's AsyncTasks are counted.
     */
    public static final class FreshProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            long end = System.currentTimeMillis() + 20000;
            while (pendingTasks.get() > 0) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("An earlier test's task is still running");
                }
                sleep(10);
            }
            ImageLoader images = ReflectionHelpers.getStaticField(ImageLoader.class, "instance");
            if (images != null) {
                ReflectionHelpers.<ExecutorService>getField(images, "executor").shutdownNow();
            }
            Object[] statics = {ImageLoader.class, "instance", null, BaseFragment.class, "imageLoader", null,
                    BaseFragment.class, "isForceUpdate", false, BaseFragment.class, "isRefreshSilent", false,
                    ClubScreen.class, "notificationListener", null, ClubScreen.class, "chatListener", null,
                    ContestFragment.class, "selectedPhotoImage", null, ProfileEditFragment.class, "selectedPhotoImage", null,
                    ClubSocialInviteFragment.class, "selectedUsers", null, LocationUtils.class, "bestLocation", null,
                    AppUtils.class, "lastSoundTime", 0L, AuthorizeInfo.class, "AUTH_VALIDATION_MODE", null,
                    GoogleCloudMessaging.class, "instance", null};
            for (int i = 0; i < statics.length; i += 3) {
                ReflectionHelpers.setStaticField((Class<?>) statics[i], (String) statics[i + 1], statics[i + 2]);
            }
            if (System.getProperty(BackendServer.APP_SERVER_PROPERTY) == null) {
                backend(); // the app reads the address once, when APIServicesHelper loads
            }
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
            ShadowPausedAsyncTask.overrideExecutor(appTasks);
            if (Security.getProvider("AndroidKeyStore") == null) {
                Security.addProvider(new DeviceKeyStore());
            }
        }
    }

    /** Stands in for the device's Android keystore, which the host's Java lacks: AES keys kept in memory by alias. */
    public static final class DeviceKeyStore extends Provider {
        static final Map<String, Key> keys = new ConcurrentHashMap<>();

        public DeviceKeyStore() {
            super("AndroidKeyStore", 1.0, "device keystore stand-in");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;
            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(int keySize, SecureRandom random) { }
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected SecretKey engineGenerateKey() {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                keys.put(alias, key);
                return key;
            }
        }

        public static final class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
            @Override public int engineSize() { return keys.size(); }
            @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
            @Override public void engineLoad(InputStream stream, char[] password) { }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The backend stand-in, reseeded, with the app pointed at it. Started from a daemon thread, so
     * that its server thread is a daemon too and never keeps the JVM alive.
     */
    public static BackendServer backend() {
        FutureTask<BackendServer> shared = new FutureTask<>(BackendServer::shared);
        Thread starter = new Thread(shared, "BackendStart");
        starter.setDaemon(true);
        starter.start();
        try {
            return shared.get();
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

    /** Waits until the app's AsyncTasks have finished and what they posted has run. */
    public static void settle() {
        waitFor(() -> pendingTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The visible fragment of the activity (the top of the main panel or an overlay). */
    public static Fragment visible(FragmentActivity activity) {
        idle();
        return ScreenNavigator.findVisibleFragment(activity);
    }

    /** Waits until the app's tasks are done (a screen loads its data) with a fragment of the type on top; returns it. */
    public static <T extends Fragment> T waitForFragment(final FragmentActivity activity, final Class<T> type) {
        waitFor(() -> pendingTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
                && type.isInstance(ScreenNavigator.findVisibleFragment(activity)));
        return type.cast(ScreenNavigator.findVisibleFragment(activity));
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
