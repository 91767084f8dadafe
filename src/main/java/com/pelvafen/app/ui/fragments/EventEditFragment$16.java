/*
 * Click handler for the who's-going row in display mode; it opens the attendee screen for the
 * event the fragment currently holds.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.ui.ScreenNavigator;

class EventEditFragment$16 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$16(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        ScreenNavigator.showWhosGoing(fragment.parentActivity, fragment.currentEvent);
    }
}
