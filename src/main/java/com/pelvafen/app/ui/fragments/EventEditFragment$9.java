/*
 * Contacts invite handler: it opens the address book with the current contact picks preselected,
 * hides its join panel, and attaches the listener that writes new picks back.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.ui.ScreenNavigator;

class EventEditFragment$9 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$9(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        // The local variable named fragment is the address book screen; the event fragment is
        // reached through this.fragment.
        AddressBookFragment fragment = ScreenNavigator.showAddressBook(this.fragment.parentActivity, this.fragment.contactsSelectedUsers);
        fragment.setShowJoinPanel(false);
        fragment.setUsersSelectedListener(new EventEditFragment$9$1(this));
    }
}
