/*
 * Click handler for the header back button in event display mode; it asks the fragment to step
 * back.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class EventEditFragment$12 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$12(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View v) {
        fragment.stepBackFragment();
    }
}
