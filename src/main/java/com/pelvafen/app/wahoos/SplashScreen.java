/*
 * Entry screen that offers email login and Facebook login and may log in automatically from saved
 * preferences. onCreate reads the last login mode. In email mode, a saved non-empty email and
 * password start LoginTask2. In Facebook mode, a Facebook login starts unless the intent carries
 * STOP_AUTO_LOGIN, and with no saved mode the app logs out of Facebook. A typed email is checked
 * with an EmailRule and passed to CheckAccountTask from either the enter button or the keyboard
 * action. Facebook results come back through onActivityResult into the CallbackManager, and
 * facebookCallback records the mode and hands the profile to FacebookHelper once it is loaded.
 */
package com.pelvafen.app.wahoos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.EmailRule;

/**
 * <p>Splash screen with login by email or by Facebook.</p>
 */
public class SplashScreen extends FragmentActivity {

	private LoginTask2 loginTask;
	private boolean autoLogin = false;
	private CallbackManager callbackManager;
	private String savedEmail;
	private String savedPassword;
	/**
	 * Blocks only Facebook auto-login, so saved email credentials still log in.
	 */
	private boolean stopAutoLogin = false;

	private Handler handler;
	private LoginButton facebookButton;
	private ImageButton emailEnterButton;

	EditText emailField;
	private TextView termsView;

	View progressPanel;

	FormValidator validator;

	public void initViews() {
		validator = new FormValidator(this);

		progressPanel = (View) findViewById(R.id.progress_indicator_panel);
		progressPanel.setVisibility(View.GONE);

		termsView = (TextView) findViewById(R.id.auth_terms);
		termsView.setMovementMethod(LinkMovementMethod.getInstance());

		emailEnterButton = (ImageButton) findViewById(R.id.email_enter_btn);
		emailField = (EditText) findViewById(R.id.email_login_field);

		emailField.setOnEditorActionListener(editorActionListener);

		emailEnterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validator.validate()) {
					new CheckAccountTask(SplashScreen.this, emailField.getText()
							.toString()).execute();
				}
			}
		});

		FieldValidator emailValidator = new FieldValidator(emailField);
		emailValidator.addRule(new EmailRule(this));
		validator.addRule(emailValidator);

		facebookButton = (LoginButton) findViewById(R.id.sign_in_with_facebook);
		facebookButton.setReadPermissions(FacebookHelper.readPermissions);
		// The button and the LoginManager both report to the same facebookCallback through
		// callbackManager. That object must already exist, which is why onCreate creates it before
		// calling initViews.
		facebookButton.registerCallback(callbackManager, facebookCallback);

		LoginManager.getInstance().registerCallback(callbackManager,
				facebookCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
		callbackManager = CallbackManager.Factory.create();

		Intent intent = getIntent();
		if (intent != null) {
			stopAutoLogin = intent.getBooleanExtra(
					"STOP_AUTO_LOGIN", false);
		}

		if (AppPrefs.getLastLoginMode(this) != null) {
			if ("email".equals(AppPrefs.getLastLoginMode(this))) {
				savedEmail = AppPrefs.getLastUsedName(this);
				savedPassword = AppPrefs.getLastUsedPwd(this);

				if (savedEmail != null && savedEmail.length() > 0
						&& savedPassword != null && savedPassword.length() > 0) {
					// Email auto-login needs both saved values to be non-empty. If either is
					// missing, the form is left for manual entry.
					autoLogin = true;
				}
			} else if ("fb".equals(AppPrefs.getLastLoginMode(this))) {
				if (!stopAutoLogin) {
					autoLogin = true;
				}
			}
		}

		// Window features must be requested before setContentView, so this call stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.splash_screen);

		// Runs before the auto-login below, so progressPanel and the Facebook callback exist by
		// the time loginWithFacebook or a login result uses them.
		initViews();

		if (AppPrefs.getLastLoginMode(this) != null) {
			if ("email".equals(AppPrefs.getLastLoginMode(this))) {
				if (autoLogin) {
					loginWithEmail();
				}
			} else if ("fb".equals(AppPrefs.getLastLoginMode(this)) && autoLogin) {
				loginWithFacebook();
			}
		} else {
			// With no saved mode, any Facebook session left over from before is logged out.
			LoginManager.getInstance().logOut();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((App) getApplication()).setSessionActive(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the Facebook SDK can finish a login started from this activity and
		// then call facebookCallback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showMessage(String message) {
		// Posted through the main-thread handler, so tasks can call this method from any thread.
		handler.post(new SplashToastRunnable(this, message, Toast.LENGTH_SHORT));
	}

	private void loginWithFacebook() {
		progressPanel.setVisibility(View.VISIBLE);
		// The mode is saved as fb before the login completes, and onCancel and onError reset it to
		// null.
		AppPrefs.setLastLoginMode(this, "fb");
		// A new login is requested only when an access token already exists. Otherwise the
		// Facebook session is logged out.
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logInWithReadPermissions(this,
					FacebookHelper.readPermissions);
		} else {
			LoginManager.getInstance().logOut();
		}
	}

	/**
	 * Sign in with the saved email credentials
	 */
	private void loginWithEmail() {
		String email = AppPrefs.getLastUsedName(this);
		String password = AppPrefs.getLastUsedPwd(this);

		// Reads the saved credentials again rather than using savedEmail and savedPassword.
		if (email.length() > 0 && password.length() > 0) {
			loginTask = new LoginTask2(this, email, password);
			loginTask.execute();
		}
	}

	private final OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NEXT) {
				if (validator.validate()) {
					new CheckAccountTask(SplashScreen.this, emailField
							.getText().toString()).execute();
				}
			}

			// Returning false leaves the keyboard action to its default handling after the check.
			return false;
		}
	};

	public void hideProgress() {
		if (progressPanel != null) {
			progressPanel.setVisibility(View.GONE);
		}
	}

	private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			handleLoginResult(loginResult);
		}

		public void handleLoginResult(LoginResult loginResult) {
			progressPanel.setVisibility(View.VISIBLE);
			AppPrefs.setLastLoginMode(SplashScreen.this, "fb");

			Profile profile = Profile.getCurrentProfile();
			// When the profile has not loaded yet, a tracker waits for the next profile change,
			// passes that profile to FacebookHelper and then stops itself, so it fires only once.
			if (profile == null) {
				profileTracker = new ProfileTracker() {

					@Override
					protected void onCurrentProfileChanged(
							Profile oldProfile, Profile currentProfile) {
						FacebookHelper.onProfileReady(SplashScreen.this,
								currentProfile);
						profileTracker.stopTracking();
					}
				};

				profileTracker.startTracking();
			} else {
				FacebookHelper.onProfileReady(SplashScreen.this, profile);
			}
		}

		@Override
		public void onCancel() {
			progressPanel.setVisibility(View.GONE);
			// Clearing the mode keeps the next launch from attempting Facebook auto-login.
			AppPrefs.setLastLoginMode(SplashScreen.this, null);
		}

		@Override
		public void onError(FacebookException error) {
			progressPanel.setVisibility(View.GONE);
			showMessage(error.getMessage());
			AppPrefs.setLastLoginMode(SplashScreen.this, null);
		}

		ProfileTracker profileTracker;
	};

}
