/*
 * On touch down or up, gives the WebView focus if it lacks it, so fields on the page can take
 * keyboard input; returning false leaves the touch to the WebView.
 */
package com.pelvafen.app.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

class WebTouchListener implements android.view.View.OnTouchListener {
    
    WebTouchListener (PaypalFragment paypalFragment) {
        fragment = paypalFragment;
    }

    final PaypalFragment fragment;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return false;
    }

}
