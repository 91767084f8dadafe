/*
 * Click handler for the Facebook invite row; it opens the Facebook friends list only when a
 * Facebook access token exists, and otherwise the tap does nothing.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.facebook.AccessToken;

class EventEditFragment$11 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$11(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        if (AccessToken.getCurrentAccessToken() != null) {
            fragment.showFBUsersList();
        }
    }
}
