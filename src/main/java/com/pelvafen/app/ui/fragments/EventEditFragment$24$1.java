/*
 * Completion callback given to the Facebook publish call; it shows a success toast and then opens
 * the invite-more screen for the saved event.
 */
package com.pelvafen.app.ui.fragments;

import com.pelvafen.app.ui.ScreenNavigator;

class EventEditFragment$24$1 implements Runnable {
    final EventEditFragment$24 parent;

    EventEditFragment$24$1(EventEditFragment$24 eventEditFragment$24) {
        this.parent = eventEditFragment$24;
    }

    public void run() {
        parent.fragment.showToast("Success published on Facebook");
        ScreenNavigator.showInviteMore(parent.fragment.parentActivity, parent.fragment.currentEvent);
    }
}
