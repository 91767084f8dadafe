/*
 * Login screen with two panels that a radio group switches between: sign in and create account.
 * Sign-in checks the email format and a non-empty password, hides the keyboard, then runs
 * LoginTask with the typed credentials. Create-account checks the email, a non-empty password and
 * confirmation, and that the two match. It then opens SignUpScreen with the e-mail and password
 * and finishes. The optional EMAIL extra prefills both email fields, and REGISTER_MODE picks the
 * tab each time the screen resumes. Back, from the system or the top bar, goes to SplashScreen.
 */
package com.pelvafen.app.wahoos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.EmailRule;
import com.pelvafen.app.utils.validator.rules.NotEmptyRule;
import com.pelvafen.app.utils.validator.match.ConfirmPasswordValidator;

public class LoginScreen extends Activity {
	
	/**
	 * Null when the intent carries no extras or no EMAIL entry.
	 */
	private String prefillEmail;
	/**
	 * Defaults to false, which selects the sign-in tab.
	 */
	private boolean registerMode;
	
	/**
	 * Created in onCreate on the UI thread; showMessage posts toasts through it, so it can be
	 * called from a background thread.
	 */
	private Handler handler;
	
	View createAccountPanel;
	View signInPanel;
	
	private RadioGroup loginModeGroup;
	
	EditText signInEmail;
	EditText signInPassword;
	CheckBox rememberLogin;
	private TextView resetPasswordLink;
	private Button signInButton;
	
	EditText email;
	EditText password;
	private EditText confirmPassword;
	private Button createAccountButton;

	/**
	 * Each panel has its own validator, so signing in never flags fields of the hidden
	 * create-account panel, and the reverse.
	 */
	private FormValidator signUpValidator;
	FormValidator signInValidator;
	InputMethodManager inputMethodManager;
	
	ProgressDialog progressDialog;
	
	/**
	 * Attached only to the sign-in password field. It runs the same validate-then-login steps as
	 * the sign-in button.
	 */
	private final OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			// Only the search, done and next actions start a login. Any other action id, such as
			// IME_NULL from a hardware Enter key, is ignored.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NEXT) {

				if (signInValidator.validate()) {
					
					// The keyboard is hidden before the task starts, so it does not cover what the
					// task shows.
					AppUtils.hideSoftInput(inputMethodManager, signInEmail);
					AppUtils.hideSoftInput(inputMethodManager, signInPassword);
					
					// The text is read at the moment of the action, so what the task gets is
					// exactly what was typed then.
					new LoginTask(LoginScreen.this, 
							signInEmail.getText().toString(), signInPassword.getText().toString()).execute();
				}
			}
			// Returns false so the event is not consumed and the keyboard's default handling for
			// the action still runs.
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_login_screen);

		handler = new Handler();
		
		Bundle b = getIntent().getExtras();
		// Without extras both fields keep their defaults: no prefill and the sign-in tab.
		if(b != null) {
			prefillEmail = b.getString("EMAIL");
			registerMode = b.getBoolean("REGISTER_MODE");
		}
		
		// Both validators are created empty; their field rules are added further down.
		signUpValidator = new FormValidator(this);
		signInValidator = new FormValidator(this);
		
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
	
		setupBackButton();
		setupTitleBar();
		
		createAccountPanel = findViewById(R.id.create_account_panel);
		signInPanel = findViewById(R.id.sign_in_panel);
		
		loginModeGroup = (RadioGroup)findViewById(R.id.login_mode);
		// This listener alone sets which panel is visible. onResume triggers it by checking a tab;
		// any other id changes nothing.
		loginModeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch(checkedId) {
				case R.id.sign_in_tab:
					
					createAccountPanel.setVisibility(View.GONE);
					signInPanel.setVisibility(View.VISIBLE);
					
					break;
					
				case R.id.create_account_tab:
					
					createAccountPanel.setVisibility(View.VISIBLE);
					signInPanel.setVisibility(View.GONE);
					
					break;
					
				default:
					break;
				}
				
			}
		});
		
		email = (EditText)findViewById(R.id.email);
		email.setText(prefillEmail);
		
		password = (EditText)findViewById(R.id.password);

		confirmPassword = (EditText)findViewById(R.id.confirm_password);
		
		FieldValidator emailValidator = new FieldValidator(email);
		emailValidator.addRule(new EmailRule(this));
		
		FieldValidator pwdValidator = new FieldValidator(password);
		pwdValidator.addRule(new NotEmptyRule(this));
		
		FieldValidator confirmValidator = new FieldValidator(confirmPassword);
		confirmValidator.addRule(new NotEmptyRule(this));
		
		// Its errors land on confirmPassword. It also fails when the password is empty, so an
		// empty pair fails three rules: both not-empty rules and the match.
		ConfirmPasswordValidator passwordsMatchValidator = 
				new ConfirmPasswordValidator(this, password, confirmPassword);
		
		signUpValidator.addRule(emailValidator);
		signUpValidator.addRule(pwdValidator);
		signUpValidator.addRule(confirmValidator);
		signUpValidator.addRule(passwordsMatchValidator);
		
		createAccountButton = (Button)findViewById(R.id.create_account_btn);
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSignUp();
			}
		});
		
		signInEmail = (EditText)findViewById(R.id.sign_in_email);
		signInEmail.setText(prefillEmail);
		
		signInPassword = (EditText)findViewById(R.id.sign_in_password);
		// The email field gets no editor listener, so only an action on the password field starts
		// a login.
		signInPassword.setOnEditorActionListener(editorActionListener);
				
		resetPasswordLink = (TextView)findViewById(R.id.reset_password);
		rememberLogin = (CheckBox)findViewById(R.id.remember_login);
		signInButton = (Button)findViewById(R.id.sign_in_btn);
		
		signInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (signInValidator.validate()) {
					
					AppUtils.hideSoftInput(inputMethodManager, signInEmail);
					AppUtils.hideSoftInput(inputMethodManager, signInPassword);
					
					new LoginTask(LoginScreen.this, 
							signInEmail.getText().toString(), signInPassword.getText().toString()).execute();
				}
			}
		});
		
		resetPasswordLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is passed even if empty or malformed; PasswordReset runs its own email
				// check before doing anything.
				openPasswordReset(signInEmail.getText().toString());
			}
		});
		
		// Adding the rules after the listeners is harmless, because clicks and editor actions
		// arrive only after onCreate has returned.
		FieldValidator emailLoginValidator = new FieldValidator(signInEmail);
		emailLoginValidator.addRule(new EmailRule(this));
		
		FieldValidator passwordLoginValidator = new FieldValidator(signInPassword);
		passwordLoginValidator.addRule(new NotEmptyRule(this));
		
		signInValidator.addRule(emailLoginValidator);
		signInValidator.addRule(passwordLoginValidator);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a tab the user picked is reset to the intent's mode whenever
		// the screen comes back to the foreground.
		if(registerMode) {
			loginModeGroup.check(R.id.create_account_tab);
		} else {
			loginModeGroup.check(R.id.sign_in_tab);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any progress dialog when the screen stops, so none outlives the visible
		// activity.
		AppUtils.dismissProgressDialog(progressDialog);
	}
	
	@Override
	public void onBackPressed() {
		// The system back key and the top-bar back button (see setupBackButton) take the same
		// path.
		returnToSplash();
	}
	
	final void returnToSplash() {
		// The screen finishes before the splash screen starts, so it does not stay in the back
		// stack under it.
		finish();
		Intent intent = new Intent(LoginScreen.this, SplashScreen.class);
		intent.setFlags(
		Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}
	
	final void submitSignUp() {
		
		if (signUpValidator.validate()) {
			
			AppUtils.hideSoftInput(inputMethodManager, email);
			AppUtils.hideSoftInput(inputMethodManager, password);
			
			// The typed e-mail and password go along as extras, so the sign-up
			// screen can prefill them, also when it is re-created.
			Intent intent = new Intent(LoginScreen.this, SignUpScreen.class);
			intent.setFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("EMAIL", email.getText().toString());
			intent.putExtra("PWD_STR", password.getText().toString());
			
			startActivity(intent);
			// Finishing after the start leaves nothing to return to on this screen from the
			// sign-up screen.
			finish();
		}
	}
	
	protected void setupBackButton() {
		// The layout may not contain a back button; then nothing is wired.
		View close = findViewById(R.id.back_btn_left);
		if(close != null) {
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                returnToSplash();
	            }
	        });
		}
	}
	
	protected void setupTitleBar() {
		// Hides the text title in favour of the logo view.
		TextView title = (TextView)findViewById(R.id.top_bar_title);
		title.setVisibility(View.GONE);
		findViewById(R.id.top_bar_logo).setVisibility(View.VISIBLE);
	}
	
	public void showMessage(final String message) {
		// Goes through the handler so a toast requested from a worker thread is shown on the UI
		// thread.
		handler.post(new ToastRunnable(this, message, Toast.LENGTH_LONG));
	}
	
	final void goToMainScreen() {
		Intent intent = new Intent(this, MainScreen.class);
		intent.setFlags(
		Intent.FLAG_ACTIVITY_CLEAR_TOP |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	final void openPasswordReset(String loginEmail) {
		// Unlike submitSignUp, this does not finish the login screen.
		Intent intent = new Intent(this, PasswordReset.class);
		intent.setFlags(
		Intent.FLAG_ACTIVITY_CLEAR_TOP |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("EMAIL", loginEmail);
		startActivity(intent);
	}
}
