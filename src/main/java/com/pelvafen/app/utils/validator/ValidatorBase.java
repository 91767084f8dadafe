package com.pelvafen.app.utils.validator;

import android.widget.TextView;

/**
 * <p>
 * ValidatorBase class contains general methods.
 * </p>
 */
public abstract class ValidatorBase {
	
	/**
	 * Validates the passed value by all rules.
	 * Return true if valid and false otherwise.
	 */
	public abstract boolean validate(String value);
	
	/**
	 * Returns the error message of the first rule which is not passed.
	 */
	public abstract String getErrorMessage();
	
	/**
	 * Returns text view.
	 */
	public abstract TextView getTextView();
}
