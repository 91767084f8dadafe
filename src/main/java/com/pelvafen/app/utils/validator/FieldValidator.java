package com.pelvafen.app.utils.validator;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * <p>
 * FieldValidator class is used to validate all fields and show errors.
 * </p>
 */
public class FieldValidator extends ValidatorBase {

	/**
	 * Pointer to the text view.
	 */
	protected TextView textView;
	
	/**
	 * Contains the details of error message.
	 */
	protected String message;
	
	/**
	 * Contains all rules to check.
	 */
	protected ArrayList<ValidationRule> rules = new ArrayList<ValidationRule>();
	
	/**
	 * Constructor.
	 * 
	 * @param textView Text view to validate.
	 */
	public FieldValidator(TextView textView) {
		this.message = new String();
		this.textView = textView;
	}
	
	@Override
	public TextView getTextView() {
		return this.textView;
	}
	
	/**
	 * Adds the passed rule to this validator.
	 */
	public void addRule(ValidationRule rule) {
		rules.add(rule);
	}

	/**
	 * Validates the text view with each rule. If result is invalid, it will stop directly and save the error message.
	 * 
	 * @return <code>true</code> if the value is valid, else <code>false</code>
	 */
	public boolean validate(String value) {
		// Reset on each run so that a passing value leaves an empty message, not the last failure.
		this.message = new String();

		// Rules run in the order they were added, and only the first failing rule's message is
		// kept.
		for (ValidationRule rule : rules) {
			try {
				if (!rule.validate(value)) {
					this.message = rule.getErrorMessage();
					return false;
				}
			} catch (ValidatorException e) {
				System.err.println(e.getMessage());
				System.err.println(e.getStackTrace());
				// A rule that throws counts as a failure, and its exception message becomes the
				// field error.
				this.message = e.getMessage();
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Returns saved error message. This message is only available, if you call the {@link FieldValidator#validate(String)} before.
	 */
	public String getErrorMessage() {
		// This is an empty string before any validate call and after a passing one.
		return message;
	}
}
