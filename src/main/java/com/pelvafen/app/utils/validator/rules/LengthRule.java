/*
 * Requires a trimmed value to have at least a minimum number of characters. Its error message can
 * start with a field name.
 */
package com.pelvafen.app.utils.validator.rules;

import android.content.Context;

import com.pelvafen.app.utils.validator.ValidationRule;
import com.pelvafen.app.wahoos.R;

public class LengthRule extends ValidationRule {

	private int messageId = R.string.validator_min;
	private int namedMessageId = R.string.validator_min_named;
	private int minLength = 0;
	private String fieldName = null;

	public LengthRule(Context context, int minLength) {
		super(context);
		this.minLength = minLength;
		this.fieldName = null;
	}

	public LengthRule(Context context, String fieldName, int minLength) {
		super(context);
		this.minLength = minLength;
		this.fieldName = fieldName;
	}

	@Override
	public boolean validate(String value) {
		if (value == null) {
			return false;
		}
		// Because of the trim, "  ab  " counts as 2 characters, so a minimum of 3 fails.
		value = value.trim();
		return (value.length() >= this.minLength);
	}

	@Override
	public String getErrorMessage() {
		// With field name "Name" and minimum 3, the message is "Name", then the named resource
		// text, then "3 characters".
		if (fieldName != null)
			return fieldName + " " + context.getString(namedMessageId) + " " + this.minLength + " characters";
		else
			return context.getString(messageId) + " " + this.minLength + " characters";
	}

}
