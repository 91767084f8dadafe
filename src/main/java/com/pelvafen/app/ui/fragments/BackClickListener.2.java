package com.pelvafen.app.ui.fragments;

import android.view.View;

/**
 * Closes the viewer by stepping back to the previous fragment.
 */
class BackClickListener implements android.view.View.OnClickListener {
    
    BackClickListener (PDFViewFragment PDFViewFragment) {
        fragment = PDFViewFragment;
    }

    final PDFViewFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.stepBackFragment();
    }

}
