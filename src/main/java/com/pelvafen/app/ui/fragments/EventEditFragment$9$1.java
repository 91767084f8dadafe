/*
 * Receives the users picked in the address book and stores them as contact invitees, then
 * refreshes the counters. Unlike the Facebook listener, a null or empty pick replaces the earlier
 * one.
 */
package com.pelvafen.app.ui.fragments;

import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

class EventEditFragment$9$1 implements InviteFriendsFragment.UsersSelectedListener {
    final EventEditFragment$9 parent;

    EventEditFragment$9$1(final EventEditFragment$9 eventEditFragment$9) {
        this.parent = eventEditFragment$9;
    }

    public void onUsersSelected(ArrayList<User> selectedUsers, ArrayList<User> arrayList, ArrayList<String> arrayList2) {
        parent.fragment.contactsSelectedUsers = selectedUsers;
        parent.fragment.updateTotalInvitedNumbers();
    }
}
