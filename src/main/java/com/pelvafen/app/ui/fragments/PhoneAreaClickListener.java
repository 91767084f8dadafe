/*
 * Makes a tap anywhere on the phone row focus the phone box and ask the input method manager to
 * show the soft keyboard for it.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PhoneAreaClickListener implements android.view.View.OnClickListener {
    
    PhoneAreaClickListener (OrganizationFragment organizationFragment) {
        fragment = organizationFragment;
    }

    final OrganizationFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.club_phone.requestFocus();
        fragment.imm.showSoftInput(fragment.club_phone, InputMethodManager.SHOW_IMPLICIT);
    }

}
