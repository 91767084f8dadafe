/*
 * Checks that a value is one email address or a comma-separated list of them. Each trimmed entry
 * must match EditFieldDialog.EMAIL_PATTERN, and a list switches the error text to the plural
 * resource.
 */
package com.pelvafen.app.utils.validator.rules;

import android.content.Context;

import com.pelvafen.app.ui.dialog.EditFieldDialog;
import com.pelvafen.app.utils.validator.ValidationRule;
import com.pelvafen.app.wahoos.R;

public class EmailPatternRule extends ValidationRule {

	private int messageId = R.string.validator_email;

	public EmailPatternRule(Context context) {
		super(context);
	}

	@Override
	public boolean validate(String value) {
		if (value.length() <= 0)
			return false;
		String[] emails = value.toString().split("[,]");
		if (emails.length > 1)
			messageId = R.string.validator_emails;
		for (String email : emails) {
			if ((email.length() <= 0)
					|| !EditFieldDialog.EMAIL_PATTERN.matcher(email.trim()).matches())
				return false;
		}
		return true;
	}

	@Override
	public String getErrorMessage() {
		return context.getString(messageId);
	}

}
