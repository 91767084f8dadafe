/*
 * Action run after Facebook friends have been synced; it opens the Facebook friends picker on the
 * fragment.
 */
package com.pelvafen.app.ui.fragments;

class EventEditFragment$27 implements Runnable {
    final EventEditFragment fragment;

    EventEditFragment$27(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void run() {
        fragment.showFBUsersList();
    }
}
