package com.pelvafen.app.web;

/**
 * A request to the card gateway that could not be written as XML.
 */
public class APISerializeError extends APIError {

    private static final long serialVersionUID = -6047413287265950922L;

    /**
     * An APIError handler receives it too; its message reaches the user.
     */
    public APISerializeError(String message) {
        super(message);
    }
}
