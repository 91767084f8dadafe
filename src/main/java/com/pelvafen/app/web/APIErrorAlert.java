package com.pelvafen.app.web;

/**
 * An APIError that the backend marks as an alert ("errorType": "alert"): tasks show its message in
 * an alert dialog (AppUtils.showAlertMessage) and stay on the screen, where other errors show a
 * toast or message.
 */
public class APIErrorAlert extends APIError {

    private static final long serialVersionUID = 1L;

    /**
     * Catch this before APIError, since any APIError handler also receives it.
     */
    public APIErrorAlert(String message) {
        super(message);
    }
}
