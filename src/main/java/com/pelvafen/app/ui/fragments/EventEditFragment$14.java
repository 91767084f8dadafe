/*
 * Click handler for the Edit header button on the display screen; it opens the edit screen for the
 * current event and its club, passing null as the last argument.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.ui.ScreenNavigator;

class EventEditFragment$14 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$14(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        ScreenNavigator.showEditEvent(fragment.parentActivity, fragment.currentEvent, fragment.parentClub, null);
    }
}
