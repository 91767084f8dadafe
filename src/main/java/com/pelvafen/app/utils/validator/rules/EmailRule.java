/*
 * Accepts a single email address with no surrounding whitespace, matched against
 * EditFieldDialog.EMAIL_PATTERN, and reports a fixed resource message on failure.
 */
package com.pelvafen.app.utils.validator.rules;

import android.content.Context;

import com.pelvafen.app.ui.dialog.EditFieldDialog;
import com.pelvafen.app.utils.validator.ValidationRule;
import com.pelvafen.app.wahoos.R;

import java.util.regex.Pattern;

public class EmailRule extends ValidationRule {

	private int messageId = R.string.validator_email;
	private String domain = "";

	public EmailRule(Context context) {
		super(context);
	}

	@Override
	public boolean validate(String value) {
		if (value.length() <= 0)
			return false;
		if (value.trim().length() == value.length()) {
			String email = value.toString();
			if ((domain != null) && (domain.length() > 0))
				return Pattern.compile(".+@" + domain).matcher(email).matches();
			return EditFieldDialog.EMAIL_PATTERN.matcher(email).matches();
		}
		return false;
	}

	@Override
	public String getErrorMessage() {
		return context.getString(messageId);
	}

}
