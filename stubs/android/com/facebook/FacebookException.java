// Stand-in for the Facebook SDK's FacebookException (sign-in service, not served by any registry
// here): the error handed to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
