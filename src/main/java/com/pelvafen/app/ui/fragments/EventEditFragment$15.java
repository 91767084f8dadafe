/*
 * Click handler for the event photo in display mode; it opens a full image view of the event's
 * photo URL, and fillUIFields attaches it only when that URL is non-blank.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.ui.ScreenNavigator;

class EventEditFragment$15 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$15(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        ScreenNavigator.showImageView(fragment.parentActivity, fragment.currentEvent.photo_url);
    }
}
