package com.pelvafen.app.web;

/**
 * A reply from the card gateway that could not be read.
 */
public class APIParseError extends APIError {

    private static final long serialVersionUID = 2214969526127958341L;

    /**
     * Its message reaches the user like that of any APIError.
     */
    public APIParseError(String message) {
        super(message);
    }
}
