/*
 * Passes only values whose length equals the configured count, and names that count in its error
 * message.
 */
package com.pelvafen.app.utils.validator.rules;

import android.content.Context;

import com.pelvafen.app.utils.validator.ValidationRule;
import com.pelvafen.app.wahoos.R;

public class ExactLengthRule extends ValidationRule {

	private int messageId = R.string.validator_exact;

	private int length = 0;

	public ExactLengthRule(Context context, int length) {
		super(context);
		this.length = length;
	}

	@Override
	public boolean validate(String value) {
		// No trim is applied, so spaces count toward the length, and null fails.
		return (value != null) && (value.length() == this.length);
	}

	@Override
	public String getErrorMessage() {
		// For a length of 5, this yields the resource text followed by " 5 symbols".
		return context.getString(messageId) + " " + this.length + " symbols";
	}

}
