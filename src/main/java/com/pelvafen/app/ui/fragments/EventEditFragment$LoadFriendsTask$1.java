/*
 * Receives the friends picked in the local-friends selector and stores them as local invitees,
 * replacing earlier picks even when the new pick is empty, then refreshes the invite counters.
 */
package com.pelvafen.app.ui.fragments;

import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

class EventEditFragment$LoadFriendsTask$1 implements FriendsSelectorFragment.OnFriendsSelectedListener {
    final EventEditFragment$LoadFriendsTask parent;

    EventEditFragment$LoadFriendsTask$1(final EventEditFragment$LoadFriendsTask eventEditFragment$LoadFriendsTask) {
        this.parent = eventEditFragment$LoadFriendsTask;
    }

    public void OnFriendsSelected(ArrayList<User> selectedUsers) {
        parent.fragment.localSelectedUsers = selectedUsers;
        parent.fragment.updateTotalInvitedNumbers();
    }
}
