/*
 * Accepts only when the password field is non-empty and the confirm field holds exactly the same
 * text. It reports failure on the confirm field, using a message from string resources.
 */
package com.pelvafen.app.utils.validator.match;

import android.content.Context;
import android.widget.TextView;

import com.pelvafen.app.utils.validator.ValidatorBase;
import com.pelvafen.app.wahoos.R;

public class ConfirmPasswordValidator extends ValidatorBase {

	private TextView errorView;
	private TextView passwordField;
	private TextView confirmField;
	private Context context;
	private int confirmMessageId = R.string.validator_confirm;
	
	public ConfirmPasswordValidator(Context context, TextView passwordField, TextView confirmField) {
		this.context = context;
		this.passwordField = passwordField;
		this.confirmField = confirmField;
		// Errors attach to the confirm field, so a mismatch is flagged where the password was
		// retyped.
		this.errorView = this.confirmField;
	}
	
	/**
	 * The input argument is not read; both fields are read directly. For example "abc" and "abc"
	 * pass, "abc" and "abd" fail, and "" and "" fail on the length check.
	 */
	@Override
	public boolean validate(String input) {
		return passwordField.getText().toString().length() > 0 &&
				passwordField.getText().toString().equals(confirmField.getText().toString());
	}

	@Override
	public String getErrorMessage() {
		return context.getString(confirmMessageId);
	}

	@Override
	public TextView getTextView() {
		return errorView;
	}

}
