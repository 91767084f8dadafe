/*
 * Validates a phone number against PHONE_PATTERN after the value has passed through
 * AppUtils.removePhoneFormatting.
 */
package com.pelvafen.app.utils.validator.rules;

import android.content.Context;

import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.validator.ValidationRule;
import com.pelvafen.app.wahoos.R;

import java.util.regex.Pattern;

public class PhoneRule extends ValidationRule {

	private int messageId = R.string.validator_phone;
	/**
	 * An optional leading plus, then exactly ten digits. For example, "+1234567890" matches, but
	 * an eleven-digit number does not.
	 */
	public static final Pattern PHONE_PATTERN = Pattern.compile("^[+]?[0-9]{10}$");

	public PhoneRule(Context context) {
		super(context);
	}

	@Override
	public boolean validate(String value) {
		value = AppUtils.removePhoneFormatting(value);
		return PHONE_PATTERN.matcher(value).matches();
	}

	@Override
	public String getErrorMessage() {
		return context.getString(messageId);
	}

}
