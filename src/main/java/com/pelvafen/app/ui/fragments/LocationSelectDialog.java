/*
 * Wraps the dialog-package LocationSelectDialog in a DialogFragment, building it in onCreateDialog
 * with whatever listener was set beforehand. show swallows IllegalStateException, so a show call
 * that the fragment manager rejects does nothing.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.pelvafen.app.ui.dialog.LocationSelectListener;

/**
 * Hosts the location picker (ui.dialog.LocationSelectDialog) as a dialog fragment, as
 * ClubSelectDialog does for clubs.
 */
public class LocationSelectDialog extends DialogFragment {
    /**
     * Read only when the dialog is created, so setListener has to come before show.
     */
    LocationSelectListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new com.pelvafen.app.ui.dialog.LocationSelectDialog(getActivity(), listener);
    }

    public void setListener(LocationSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ex) {
        }
    }
}
