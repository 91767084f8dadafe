/*
 * Shows a non-cancelable progress dialog with the message given to newInstance. Both show
 * overloads swallow IllegalStateException so showing at a bad moment does not crash; the
 * transaction overload returns -1 then.
 */
package com.pelvafen.app.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ProgressDialogFragment extends DialogFragment {
	
	public static ProgressDialogFragment newInstance(final String message) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();

        final Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public ProgressDialog onCreateDialog(final Bundle savedInstanceState) {
        // The message is read from the arguments, so instances must be created through
        // newInstance.
        final String message = getArguments().getString("message");

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(null);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        // Cancel is blocked on the fragment as well as on the dialog, so neither back presses nor
        // outside touches dismiss it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }
    
    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        try {
            return super.show(transaction, tag);
        }
        catch (final IllegalStateException ex) {
        }

        return -1;
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        try {
            super.show(manager, tag);
        }
        catch (final IllegalStateException ex) {
        }
    }
}
