/*
 * When the keyboard's search, done or next action fires on the phone box, strips the formatting
 * from the text, keeps the bare number in the fragment's phoneOriginal and writes it back
 * formatted.
 */
package com.pelvafen.app.ui.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelvafen.app.utils.AppUtils;

class PhoneEditorActionListener implements android.widget.TextView.OnEditorActionListener {

    PhoneEditorActionListener (OrganizationFragment organizationFragment) {
        fragment = organizationFragment;
    }

    final OrganizationFragment fragment;

    /* on user finished */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled      = false;

        if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {

            fragment.phoneOriginal = fragment.club_phone.getText().toString();
            fragment.phoneOriginal = AppUtils.removePhoneFormatting(fragment.phoneOriginal);
            fragment.club_phone.setText(AppUtils.formatPhoneNumber(fragment.phoneOriginal));

            handled = false;
        }

        // Returning false leaves the action unconsumed, so the default behaviour still runs after
        // reformatting.
        return handled;
    }

}
