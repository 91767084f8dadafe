/*
 * Makes a tap anywhere on the website row focus the website box and ask the input method manager
 * to show the soft keyboard for it.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SiteAreaClickListener implements android.view.View.OnClickListener {

    SiteAreaClickListener (OrganizationFragment organizationFragment) {
        fragment = organizationFragment;
    }

    final OrganizationFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.club_site.requestFocus();
        fragment.imm.showSoftInput(fragment.club_site, InputMethodManager.SHOW_IMPLICIT);
    }

}
