/*
 * Publish-button action of the Facebook confirmation dialog: it closes the dialog and then
 * publishes the current event to Facebook. The nested callback shows a toast and the invite-more
 * screen.
 */
package com.pelvafen.app.ui.fragments;

import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.utils.Logger;

class EventEditFragment$24 implements Runnable {
    final EventEditFragment fragment;
    final TwoButtonsDialog dialog;

    EventEditFragment$24(final EventEditFragment eventEditFragment, final TwoButtonsDialog twoButtonsDialog) {
        this.fragment = eventEditFragment;
        this.dialog = twoButtonsDialog;
    }
    public void run() {
        if (dialog != null) {
            dialog.dismiss();
        }

        // Any exception thrown by publishEvent is only logged and is not shown to the user.
        try {
            FacebookHelper.publishEvent(fragment.parentActivity, fragment.currentEvent, new EventEditFragment$24$1(this));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
