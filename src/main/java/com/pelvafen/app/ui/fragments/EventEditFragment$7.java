/*
 * Cancel button on the photo panel; it only hides the panel and leaves the chosen photo unchanged.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class EventEditFragment$7 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$7(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View v) {
        fragment.black_panel.setVisibility(View.GONE);
    }
}
