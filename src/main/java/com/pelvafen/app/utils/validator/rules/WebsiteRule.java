package com.pelvafen.app.utils.validator.rules;

import android.content.Context;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.pelvafen.app.utils.validator.ValidationRule;
import com.pelvafen.app.wahoos.R;

public class WebsiteRule extends ValidationRule {

	private int messageId = R.string.validator_url;

	public WebsiteRule(Context context) {
		super(context);
	}

	@Override
	public boolean validate(String value) {
		// An empty value is valid here, so requiring input is left to other rules such as
		// NotEmptyRule.
		if (value.length() != 0) {
			boolean hasPrefix = value.startsWith("http");
			if (hasPrefix) {
				return URLUtil.isValidUrl(value);
			} else {
				return URLUtil.isValidUrl("http://" + value) && Patterns.WEB_URL.matcher(value).matches();
			}
		}
		return true; // Field is empty
	}

	@Override
	public String getErrorMessage() {
		return context.getString(messageId);
	}

}
