/*
 * Click handler for the RSVP button in display mode; it opens the RSVP screen for the current
 * event, and fillUIFields sets the button's label from the user's answer.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.ui.ScreenNavigator;

class EventEditFragment$17 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$17(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        ScreenNavigator.showRsvp(fragment.parentActivity, fragment.currentEvent);
    }
}
