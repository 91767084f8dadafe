/*
 * Password reset screen: an email field, prefilled from the EMAIL extra when one is given, and a
 * reset button. The button and any keyboard action on the field both call requestReset. It checks
 * the email format and, only if that passes, starts PasswordResetTask with this activity. The
 * top-bar back button finishes the screen, and onStop dismisses any progress dialog still showing.
 */
package com.pelvafen.app.wahoos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.EmailRule;

public class PasswordReset extends Activity {

	EditText emailField;
	private Button resetButton;
	
	private FormValidator validator;
	
	ProgressDialog progressDialog;
	private InputMethodManager inputMethodManager;
	
	private String prefilledEmail;
	
	/**
	 * Unlike the login screen's listener, this one does not filter by action id: every editor
	 * action, including a hardware Enter, tries a reset.
	 */
	private final OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			requestReset();
			// Returns false, so the keyboard's default handling of the action still runs.
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_reset);
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		setupBackButton();
		setupTitleBar();
		
		Intent i = getIntent();
		if(i != null) {
			prefilledEmail = i.getStringExtra("EMAIL");
		}
		
		emailField = (EditText)findViewById(R.id.email_field);
		emailField.setOnEditorActionListener(editorActionListener);
		// Set only when present, so the field keeps its layout text when no email was passed.
		if(prefilledEmail != null) {
			emailField.setText(prefilledEmail);
		}
		
		resetButton = (Button)findViewById(R.id.reset_password);
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestReset();
			}
		});
		
		// Built after the listeners are attached, which is fine because they fire only on user
		// input after onCreate returns.
		validator = new FormValidator(this);
		FieldValidator emailValidator = new FieldValidator(emailField);
		emailValidator.addRule(new EmailRule(this));
		validator.addRule(emailValidator);
	}
	
	final void requestReset() {
		// An invalid email stops here and no task starts; repeated taps with a valid email each
		// start a new task.
		if(validator.validate()) {
			// The task gets only the activity, not the email string.
			new PasswordResetTask(this).execute();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops a showing dialog from outliving the visible screen.
		AppUtils.dismissProgressDialog(progressDialog);
	}
	
	/**
	 * Null-checked, so it can be called before any progress dialog has been created.
	 */
	final void dismissProgress() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public void showToast(final String message) {
		Toast toast = Toast.makeText(
				this, 
				message, 
				Toast.LENGTH_LONG);
		// Centres the toast on screen instead of using the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	protected void setupBackButton() {
		View close = findViewById(R.id.back_btn_left);
		if(close != null) {
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Finishing returns to whichever screen is below in the back stack.
	                finish();
	            }
	        });
		}
	}
	
	/**
	 * Same title-bar setup as on the login screen: the text title is hidden and the logo is shown.
	 */
	protected void setupTitleBar() {
		TextView title = (TextView)findViewById(R.id.top_bar_title);
		title.setVisibility(View.GONE);
		findViewById(R.id.top_bar_logo).setVisibility(View.VISIBLE);
	}

}
