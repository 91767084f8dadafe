/*
 * Facebook login callback. On success it syncs friends and passes onFriendsLoadedAction, which
 * opens the Facebook friends list; an error shows its message as a toast.
 */
package com.pelvafen.app.ui.fragments;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.pelvafen.app.social.facebook.FacebookHelper;

class EventEditFragment$26 implements FacebookCallback<LoginResult> {
    final EventEditFragment fragment;

    EventEditFragment$26(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onSuccess(LoginResult loginResult) {
        FacebookHelper.syncFriends(fragment.parentActivity, fragment.onFriendsLoadedAction);
    }

    /**
     * A cancelled login leaves the screen as it was.
     */
    public void onCancel() {
    }

    public void onError(FacebookException e) {
        fragment.showToast(e.getMessage());
    }
}
