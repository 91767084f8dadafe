package com.pelvafen.app.utils.validator;

/**
 * Thrown by a rule that cannot check a value. FieldValidator catches it, marks the field invalid
 * and uses its message as the field error.
 */
public class ValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public ValidatorException() {
		super();
	}

	/**
	 * Creates a new <code>ValidatorException</code> with the specified detail
	 * message and cause.
	 * 
	 * @param message
	 *          the detail message
	 * @param cause
	 *          the cause
	 */
	public ValidatorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new <code>ValidatorException</code> with the specified detail
	 * message and no cause.
	 * 
	 * @param message
	 *          the detail message
	 */
	public ValidatorException(String message) {
		super(message);
	}

	/**
	 * Creates a new <code>ValidatorException</code> with the specified cause.
	 * 
	 * @param cause
	 *          the cause
	 */
	public ValidatorException(Throwable cause) {
		super(cause);
	}
}
