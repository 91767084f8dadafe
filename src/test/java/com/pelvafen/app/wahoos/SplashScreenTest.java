/*
 * Starts SplashScreen through Robolectric, checks that the email field and a Facebook LoginButton
 * are on screen, then submits a malformed address and expects an error on the field and no new
 * activity.
 */
package com.pelvafen.app.wahoos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launchShowsEmailAndFacebookAndRefusesMalformedEmail() {
        try (ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup()) {
            SplashScreen screen = controller.get();
            EditText email = screen.findViewById(R.id.email_login_field);
            assertNotNull(email);
            assertTrue(screen.findViewById(R.id.sign_in_with_facebook) instanceof LoginButton);

            email.setText("not-an-email");
            screen.findViewById(R.id.email_enter_btn).performClick();
            // Runs whatever the click posted to the main looper before the checks below.
            shadowOf(Looper.getMainLooper()).idle();

            assertNotNull(email.getError());
            // Null means the screen started no activity, so a bad address does not move on.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }
}
