package com.pelvafen.app.utils.validator;

import android.content.Context;

/**
 * <p>
 * ValidationRule class is used to set rules to validate a value.
 * </p>
 */
public abstract class ValidationRule {
	
	/**
	 * Context is needed to create error message.
	 */
	protected Context context;
	
	/**
	 * Constructor.
	 * 
	 * @param context Context used to resolve the error message.
	 */
	public ValidationRule(Context context) {
		// Each subclass resolves its message resource through this context whenever
		// getErrorMessage is called, not when the rule is built.
		this.context = context; 
	}

	/**
	 * Returns error message of the current rule.
	 */
	public abstract String getErrorMessage();
	
	/**
	 * Validates the passed value.
	 * 
	 * @return <code>true</code> if the input is valid, else <code>false</code>
	 * @throws ValidatorException if the value cannot be validated
	 */
	public abstract boolean validate(String value) throws ValidatorException;
}
