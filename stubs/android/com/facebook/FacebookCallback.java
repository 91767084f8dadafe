// Stand-in for the Facebook SDK's FacebookCallback (sign-in service, not served by any registry
// here): the outcome of a log-in or a share.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
