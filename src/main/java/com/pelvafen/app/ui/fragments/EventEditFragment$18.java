/*
 * Click handler for the event code button; it shows the event's code in a QR dialog titled as a
 * promotion code or an event code, depending on isPromotion. fillUIFields wires it only when the
 * code is non-empty.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.ui.ScreenNavigator;

class EventEditFragment$18 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$18(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        ScreenNavigator.showQRCodeDialogWithText(this.fragment.parentActivity, this.fragment.currentEvent.isPromotion() ? "Promotion Code" : "Event Code", "Scan this code to earn points for attending event", this.fragment.currentEvent.event_code);
    }
}
