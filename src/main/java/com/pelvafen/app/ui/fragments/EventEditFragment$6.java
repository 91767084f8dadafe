/*
 * Select-photo button handler; it opens the gallery chooser, whose result comes back to
 * onActivityResult under request code 50.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class EventEditFragment$6 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$6(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View v) {
        fragment.showGalleryAppPhotoChooser();
    }
}
