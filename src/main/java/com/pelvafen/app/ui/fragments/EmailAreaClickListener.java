/*
 * Makes a tap anywhere on the email row focus the email box and ask the input method manager to
 * show the soft keyboard for it.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EmailAreaClickListener implements android.view.View.OnClickListener {

    EmailAreaClickListener (OrganizationFragment organizationFragment) {
        fragment = organizationFragment;
    }

    final OrganizationFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.club_email.requestFocus();
        fragment.imm.showSoftInput(fragment.club_email, InputMethodManager.SHOW_IMPLICIT);
    }

}
