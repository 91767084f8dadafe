/*
 * Click handler shared by the location label and the select bar; each tap builds a new
 * LocationSelectDialog, attaches the listener that writes the pick back to the fragment, and shows
 * the dialog.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class EventEditFragment$23 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$23(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }
    public void onClick(View view) {
        LocationSelectDialog mLocationDialog = new LocationSelectDialog();
        mLocationDialog.setListener(new EventEditFragment$23$1(this));
        mLocationDialog.show(fragment.getFragmentManager(), "Club Select dialog");
    }
}
