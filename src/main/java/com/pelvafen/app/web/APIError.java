package com.pelvafen.app.web;

/**
 * An error reported by the backend or met while talking to it. The message is the text shown to
 * the user.
 */
public class APIError extends Exception {

    /**
     * Fixed, so that serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = -3394105938117725404L;

    public APIError(String message) {
        super(message);
    }
}
