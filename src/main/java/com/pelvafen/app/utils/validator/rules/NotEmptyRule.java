/*
 * Fails null and zero-length values, and returns the empty-field resource message.
 */
package com.pelvafen.app.utils.validator.rules;

import android.content.Context;

import com.pelvafen.app.utils.validator.ValidationRule;
import com.pelvafen.app.wahoos.R;

public class NotEmptyRule extends ValidationRule {

	private int messageId = R.string.validator_empty;

	public NotEmptyRule(Context context) {
		super(context);
	}

	@Override
	public boolean validate(String value) {
		// No trim is applied, so a value made only of spaces passes.
		return (value != null) && (value.length() > 0);
	}

	@Override
	public String getErrorMessage() {
		return context.getString(messageId);
	}

}
