/*
 * Click handler for the upload-photo area; it toggles black_panel, the take/select/cancel photo
 * panel, between visible and gone, and it does not change the chosen photo.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class EventEditFragment$2 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$2(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View v) {
        if (this.fragment.black_panel.getVisibility() == View.VISIBLE) {
            this.fragment.black_panel.setVisibility(View.GONE);
        } else {
            this.fragment.black_panel.setVisibility(View.VISIBLE);
        }
    }
}
