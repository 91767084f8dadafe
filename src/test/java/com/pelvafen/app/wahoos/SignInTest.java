/*
 * Drives the app's start and sign-in screens under Robolectric by typing into fields and clicking
 * views, then checks the outcome against the BackendServer that Flow.backend() returns, the App's
 * session data and AppPrefs. Most tests begin with Flow.backend(); one begins with Flow.loggedIn()
 * instead. The private helpers build an activity, fill in its fields and click, and Flow.next
 * hands back the activity of the requested class that the click opened, so a test can follow
 * SplashScreen to LoginScreen to SignUpScreen or MainScreen. Facebook's current token and profile
 * are static SDK state, so the @After method clears them after every test.
 */
package com.pelvafen.app.wahoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.pelvafen.app.backend.BackendServer;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.ui.fragments.ClubJoinInvitedFragment;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The start and sign-in jobs, from SplashScreen (or the screen a job starts on), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Clears the Facebook SDK's static current token and profile, so a token set by one test does
     * not carry into the tests run after it.
     */
    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist before the helpers use them.
     */
    private static SplashScreen splash(Intent intent) {
        return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    /**
     * Looks the id up under the given root and casts it to EditText; an id that is missing there
     * gives a NullPointerException, and a view of another type gives a ClassCastException.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * The cast assumes the test application is App, which holds the session data that the tests
     * read.
     */
    private static App app(android.app.Activity activity) {
        return (App) activity.getApplication();
    }

    /** Waits for the page with the tag (first-run dialogs may open over it). */
    private static Fragment opened(MainScreen main, String tag) {
        // Waits until the tag is found, then looks it up again to return the fragment.
        Flow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types the email on the splash screen and returns the LoginScreen that the check opens. */
    private static LoginScreen checkEmail(String email) {
        // Each call builds a new SplashScreen with an empty intent, so two calls in one test give
        // two independent screens.
        SplashScreen screen = splash(new Intent());
        type(screen.getWindow().getDecorView(), R.id.email_login_field, email);
        screen.findViewById(R.id.email_enter_btn).performClick();
        return Flow.next(screen, LoginScreen.class);
    }

    private static LoginScreen signIn(LoginScreen login, String email, String password, boolean remember) {
        type(login.getWindow().getDecorView(), R.id.sign_in_email, email);
        type(login.getWindow().getDecorView(), R.id.sign_in_password, password);
        ((CheckBox) login.findViewById(R.id.remember_login)).setChecked(remember);
        login.findViewById(R.id.sign_in_btn).performClick();
        return login;
    }

    @Test
    public void emailCheckOpensSignInForKnownEmailAndSignUpForNewOne() {
        Flow.backend();
        // A registered address opens the sign-in panel with the address filled in, and the
        // create-account panel stays hidden.
        LoginScreen known = checkEmail("anna@example.com");
        assertEquals("anna@example.com", known.signInEmail.getText().toString());
        assertEquals(View.VISIBLE, known.signInPanel.getVisibility());
        assertEquals(View.GONE, known.createAccountPanel.getVisibility());

        LoginScreen fresh = checkEmail("newcomer@example.com");
        assertEquals(View.VISIBLE, fresh.createAccountPanel.getVisibility());
        assertEquals("newcomer@example.com", fresh.email.getText().toString());
        // Both password fields get the same value, "pass789", and SignUpScreen is then expected to
        // carry the email and this password.
        type(fresh.getWindow().getDecorView(), R.id.password, "pass789");
        type(fresh.getWindow().getDecorView(), R.id.confirm_password, "pass789");
        fresh.findViewById(R.id.create_account_btn).performClick();
        SignUpScreen signUp = Flow.next(fresh, SignUpScreen.class);
        assertEquals("newcomer@example.com", signUp.email);
        assertEquals("pass789", signUp.password);
    }

    @Test
    public void logInLoadsTheSessionAndOpensMainScreen() {
        // Every value below comes from the backend's data for the signed-in user: the interests,
        // the first club's promo code, three locations, a non-empty chat list, settings, and Ben
        // as the first friend. The login mode is saved as "email".
        MainScreen main = Flow.loggedIn();
        App app = app(main);
        assertEquals("anna@example.com", app.getCurrentUser().email);
        assertEquals("Football", app.getCurrentUser().interests);
        assertEquals("HARBOR", app.getClubs().get(0).promo_code);
        assertEquals(3, app.getLocations().size());
        assertFalse(app.getChats().isEmpty());
        assertNotNull(app.getSettings());
        assertEquals("Ben", app.getFriends().get(0).first_name);
        assertEquals("email", AppPrefs.getLastLoginMode(main));
    }

    @Test
    public void wrongPasswordShowsTheBackendErrorAndEmptyFieldsSendNothing() {
        Flow.backend();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // remember is true here, so the empty saved password below shows that a failed sign-in
        // stores nothing.
        signIn(login, "anna@example.com", "wrong", true);
        Flow.waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(((App) login.getApplication()).getCurrentUser());
        assertEquals("", AppPrefs.getLastUsedPwd(login));

        // Keeps the current progress dialog. The two empty-field attempts must stop at field
        // validation, setting an error on the field, and must not create a new dialog for a
        // request.
        ProgressDialog lastTask = login.progressDialog;
        signIn(login, "", "secret123", false);
        assertNotNull(login.signInEmail.getError());
        signIn(login, "anna@example.com", "", false);
        assertNotNull(login.signInPassword.getError());
        assertSame(lastTask, login.progressDialog);
    }

    /** Fills the sign-up form, the birth date through its picker dialog, and submits it. */
    private static MainScreen signUp(String email, String password) {
        // Starts SignUpScreen directly with the email and password as extras, without passing
        // through the splash and login screens.
        Intent intent = new Intent().putExtra("EMAIL", email).putExtra("PWD_STR", password);
        SignUpScreen screen = Robolectric.buildActivity(SignUpScreen.class, intent).setup().get();
        type(screen.getWindow().getDecorView(), R.id.first_name, "Nora");
        type(screen.getWindow().getDecorView(), R.id.last_name, "Newton");
        type(screen.getWindow().getDecorView(), R.id.zipCode, "92648");
        ((Spinner) screen.findViewById(R.id.gender)).setSelection(2);
        screen.birthDateView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 6 is July, and the field then shows "7/20/1995".
        picker.updateDate(1995, 6, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work, so the date listener has written the field before it
        // is read.
        Flow.idle();
        assertEquals("7/20/1995", ((TextView) screen.findViewById(R.id.birthDate)).getText().toString());
        screen.findViewById(R.id.sign_up_btn).performClick();
        return Flow.next(screen, MainScreen.class);
    }

    @Test
    public void signUpRegistersOpensStoreSelectionOrInvitedClubAndAllowsLogIn() {
        BackendServer backend = Flow.backend();
        MainScreen main = signUp("nora@example.com", "pass789");
        // A plain new account lands on the store-selection page.
        opened(main, "SelectStore");
        User user = app(main).getCurrentUser();
        assertEquals("Nora", user.first_name);
        assertEquals("Female", user.gender);
        assertTrue(backend.hasUser("nora@example.com"));

        // The same form with the invited address opens the invited-club page instead of store
        // selection.
        MainScreen invited = signUp("invited@example.com", "pass000");
        assertTrue(opened(invited, "JoinInvitedClub") instanceof ClubJoinInvitedFragment);

        // Signing in with the new credentials shows that the backend kept the registered password.
        LoginScreen login = signIn(Robolectric.buildActivity(LoginScreen.class).setup().get(), "nora@example.com", "pass789", false);
        assertEquals("Nora", app(Flow.next(login, MainScreen.class)).getCurrentUser().first_name);
    }

    @Test
    public void passwordResetIsRecordedForKnownEmailAndRefusedForUnknownOne() {
        BackendServer backend = Flow.backend();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // The email typed on the login screen is carried into the reset screen's field.
        type(login.getWindow().getDecorView(), R.id.sign_in_email, "ben@example.com");
        login.findViewById(R.id.reset_password).performClick();
        PasswordReset reset = Flow.next(login, PasswordReset.class);
        assertEquals("ben@example.com", reset.emailField.getText().toString());
        reset.findViewById(R.id.reset_password).performClick();
        Flow.waitFor(reset::isFinishing);
        assertEquals("Check your email to see further instructions", ShadowToast.getTextOfLatestToast());
        // Exactly one request is recorded, for the known address.
        assertEquals(Arrays.asList("ben@example.com"), backend.passwordResetRequests());

        PasswordReset unknown = Robolectric.buildActivity(PasswordReset.class,
                new Intent().putExtra("EMAIL", "nobody@example.com")).setup().get();
        unknown.findViewById(R.id.reset_password).performClick();
        Flow.waitFor(() -> "No account is registered with this email".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
        // The count stays at 1, so the refused address was not recorded.
        assertEquals(1, backend.passwordResetRequests().size());
    }

    @Test
    public void facebookLogInOpensMainScreenWithTokenAndIsCancelledWithout() {
        Flow.backend();
        SplashScreen cancelled = splash(new Intent());
        // No token is set, because the @After method cleared it, so the click ends with the
        // progress panel hidden, no next activity and no login mode saved.
        cancelled.findViewById(R.id.sign_in_with_facebook).performClick();
        Flow.idle();
        assertEquals(View.GONE, cancelled.progressPanel.getVisibility());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertNull(AppPrefs.getLastLoginMode(cancelled));

        // the splash screen signs out of Facebook when it starts, so the token is set as the Facebook dialog would
        SplashScreen screen = splash(new Intent());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "10001", Arrays.asList("public_profile")));
        Profile.setCurrentProfile(new Profile("10001", "Carla", "Facebook", "Carla Facebook"));
        screen.findViewById(R.id.sign_in_with_facebook).performClick();
        MainScreen main = Flow.next(screen, MainScreen.class);
        assertEquals("carla@example.com", app(main).getCurrentUser().email);
        assertEquals("fb", AppPrefs.getLastLoginMode(main));
        opened(main, "SelectStore");
    }

    @Test
    public void savedEmailLogInStartsMainScreenUnlessStopped() {
        Flow.backend();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        signIn(login, "anna@example.com", "secret123", true);
        Flow.next(login, MainScreen.class);
        // Clears the in-memory user, so the restarted splash has to sign in again from the saved
        // details.
        app(login).setCurrentUser(null);
        // the password is kept for the next start, but not as written
        assertFalse(login.getSharedPreferences("PELVAFEN_PREFS", 0).getString("LAST_USED_PWD", "").contains("secret123"));

        // A splash with no extras signs in by itself with the saved email and password.
        SplashScreen restarted = splash(new Intent());
        MainScreen main = Flow.next(restarted, MainScreen.class);
        assertEquals("anna@example.com", app(main).getCurrentUser().email);

        // STOP_AUTO_LOGIN (sent when the Facebook session is gone) stops the Facebook log-in
        AppPrefs.setLastLoginMode(main, "fb");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "10001", null));
        // The token is set and the mode is "fb", so only the STOP_AUTO_LOGIN extra keeps this
        // splash from signing in.
        SplashScreen stopped = splash(new Intent().putExtra("STOP_AUTO_LOGIN", true));
        Flow.idle();
        assertEquals(View.GONE, stopped.progressPanel.getVisibility());
        assertNull(shadowOf(stopped).getNextStartedActivity());
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndUnknownTokenSendsBackToSplash() throws Exception {
        BackendServer backend = Flow.backend();
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // Signs in straight through the API helper and keeps the token it returns.
        String stale = APIServicesHelper.loginByEmail(screen, Flow.EMAIL, Flow.PASSWORD, null);
        // Makes every token issued so far stale on the backend.
        backend.expireTokens();

        // The call with the stale token still returns friends, and the backend counts one refresh.
        // The helper then saves a new token in AppPrefs that differs from the old one.
        assertEquals("Ben", APIServicesHelper.getFriends(screen, stale).get(0).first_name);
        assertEquals(1, backend.tokenRefreshes());
        String fresh = AppPrefs.getAuthToken(screen);
        assertFalse(stale.equals(fresh));
        // The new token works without another refresh, so the count stays at 1.
        assertEquals("Ben", APIServicesHelper.getFriends(screen, fresh).get(0).first_name);
        assertEquals(1, backend.tokenRefreshes());

        // An unknown token must throw APIError, and fail() catches the case where the call returns
        // normally.
        try {
            APIServicesHelper.getFriends(screen, "unknown-token");
            fail();
        } catch (APIError e) {
            assertEquals("Facebook session is expired", e.getMessage());
        }
        // After an unknown token, the helper starts SplashScreen with STOP_AUTO_LOGIN set, and the
        // refresh count still reads 1.
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("STOP_AUTO_LOGIN", false));
        assertEquals(1, backend.tokenRefreshes());
    }
}
