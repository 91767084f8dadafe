/*
 * Shows a modal club picker listing only clubs whose privateFlag is 1, taken from the club list
 * held by App. The listener must be set with setListener before showing; the wrapped
 * ClubSelectDialog receives it to report the choice. Both show overloads swallow
 * IllegalStateException, so a show attempted at a bad moment is silently dropped.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.dialog.ClubSelectListener;
import com.pelvafen.app.wahoos.App;

import java.util.ArrayList;
import java.util.List;

public class ClubSelectDialog extends DialogFragment {
    ClubSelectListener listener;
    List<Club> clubList;
    List<Club> allClubList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        com.pelvafen.app.ui.dialog.ClubSelectDialog dialog = null;
        allClubList = ((App) getActivity().getApplication()).getClubs();
        clubList = new ArrayList<>();
        // A recreated dialog has no listener to take the choice, so it lists no clubs.
        if (listener != null)
            filterPrivateClubs();
        // With no clubs listed no dialog is built, and the fragment shows none.
        if (clubList.size() > 0) {
            // The wrapped dialog is shown here and made non-cancelable, so the user has to pick a
            // club.
            dialog = new com.pelvafen.app.ui.dialog.ClubSelectDialog(getActivity(), clubList, listener);
            dialog.setTitle(null);
            dialog.setMessage("Select Club");
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // With showsDialog off the fragment does not try to use the null dialog returned
            // below.
            setShowsDialog(false);
        }
        return dialog;
    }

    public ClubSelectListener getListener() {
        return listener;
    }

    public void setListener(ClubSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            // FragmentManager throws IllegalStateException when committing after the activity
            // saved its state; -1 is returned in place of a back-stack id.
            return super.show(transaction, tag);
        } catch (IllegalStateException ex) {
            return -1;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ex) {

        }
    }

    private void filterPrivateClubs() {
        for (Club club : allClubList) {
            // Only a flag of exactly 1 counts; every other value is left out.
            if (club.privateFlag == 1) {
                clubList.add(club);
            }
        }
    }

}
