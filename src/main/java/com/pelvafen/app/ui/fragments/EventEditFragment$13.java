/*
 * Receives the users picked in the Facebook friends list and stores them as the fragment's
 * Facebook invitees.
 */
package com.pelvafen.app.ui.fragments;

import com.pelvafen.app.model.member.User;

import java.util.ArrayList;

class EventEditFragment$13 implements InviteFriendsFragment.UsersSelectedListener {
    final EventEditFragment fragment;

    EventEditFragment$13(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onUsersSelected(ArrayList<User> selectedUsers, ArrayList<User> arrayList, ArrayList<String> arrayList2) {
        // A null or empty selection is ignored, so earlier Facebook picks stay in place and cannot
        // be cleared to zero from here.
        if (selectedUsers != null && selectedUsers.size() > 0) {
            fragment.fbSelectedUsers = selectedUsers;
            fragment.updateTotalInvitedNumbers();
        }
    }
}
