/*
 * Click handler for the close button of the PayPal checkout screen; a click steps back from that
 * fragment.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

class CloseClickListener implements android.view.View.OnClickListener {
    
    CloseClickListener (PaypalFragment paypalFragment) {
        fragment = paypalFragment;
    }

    final PaypalFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.stepBackFragment();
    }

}
