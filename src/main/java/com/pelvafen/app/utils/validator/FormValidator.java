package com.pelvafen.app.utils.validator;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * <p>
 * FormValidator class is used to validate a form with different field.
 * Each field can have several rules. For creating validators use {@link FieldValidator} and for rules {@link ValidationRule}.
 * </p>
 */
public class FormValidator {
	
	/**
	 * Saves all rules of this form.
	 */
	protected ArrayList<ValidatorBase> rules = new ArrayList<ValidatorBase>();
	
	/**
	 * Context this form belongs to.
	 */
	private Context context;
	
	/**
	 * Each text field would be put focus, if it is not valid.
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * Constructor.
	 * 
	 * @param context The current activity context.
	 */
	public FormValidator(Context context) {
		this.context = context;
		// Looked up once and reused by focusView to show the keyboard on the first invalid field.
		this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Adds the passed validator to this form validator.
	 */
	public void addRule(ValidatorBase validator) {
		this.rules.add(validator);
	}

	/**
	 * Checks all rules of each fields. If each field is valid, it will return true.
	 * 
	 * @return <code>true</code> if the form is valid, else <code>false</code>
	 */
	public boolean validate() {
		// Validators run in the order they were added, and the loop stops at the first invalid
		// field. Fields after that one are not checked, and any error they already show is left as
		// it is.
		for (ValidatorBase validator : rules) {
			TextView textView = validator.getTextView();
			// Clearing first means a field that is now valid loses its old error message.
			textView.setError(null);
			
			if (!validator.validate(textView.getText().toString())) {
				// The field takes focus before its error is set, so the error is shown on the
				// field the user is taken to.
				focusView(textView);
				textView.setError(validator.getErrorMessage());
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Gives focus to the passed view and shows the soft keyboard.
	 */
	private void focusView(View textView) {
		textView.requestFocus();
		inputMethodManager.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
	}
	
}
