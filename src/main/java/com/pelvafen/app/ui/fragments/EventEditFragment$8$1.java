/*
 * Receives the club members picked in the selector, stores them as the club invitees, and then
 * refreshes all four invite counters on the form.
 */
package com.pelvafen.app.ui.fragments;

import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

class EventEditFragment$8$1 implements FriendsSelectorFragment.OnFriendsSelectedListener {
    final EventEditFragment$8 parent;

    EventEditFragment$8$1(final EventEditFragment$8 eventEditFragment$8) {
        this.parent = eventEditFragment$8;
    }

    public void OnFriendsSelected(ArrayList<User> selectedUsers) {
        parent.fragment.clubSelectedUsers = selectedUsers;
        parent.fragment.updateTotalInvitedNumbers();
    }
}
