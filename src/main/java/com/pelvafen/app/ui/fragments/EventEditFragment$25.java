/*
 * Skip-button action of the Facebook confirmation dialog: it closes the dialog and goes straight
 * to the invite-more screen, the same screen the publish path opens from its completion callback.
 */
package com.pelvafen.app.ui.fragments;

import com.pelvafen.app.ui.ScreenNavigator;

class EventEditFragment$25 implements Runnable {
    final EventEditFragment fragment;
    final TwoButtonsDialog dialog;

    EventEditFragment$25(final EventEditFragment eventEditFragment, final TwoButtonsDialog twoButtonsDialog) {
        this.fragment = eventEditFragment;
        this.dialog = twoButtonsDialog;
    }

    public void run() {
        if (dialog != null) {
            dialog.dismiss();
        }

        ScreenNavigator.showInviteMore(fragment.parentActivity, fragment.currentEvent);
    }
}
