/*
 * Click handler for the local-friends invite row; each tap starts a new LoadFriendsTask, which
 * shows a progress dialog and then the selector.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class EventEditFragment$10 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$10(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        new EventEditFragment$LoadFriendsTask(fragment).execute();
    }
}
