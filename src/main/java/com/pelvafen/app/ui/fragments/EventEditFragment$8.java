/*
 * Club-members invite handler. When the club has members, it opens the friends selector over them
 * with the current club picks preselected, setIncludeSelf(false) and the join panel hidden, and
 * sends the result back to the fragment.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.R;

class EventEditFragment$8 implements View.OnClickListener {
    final EventEditFragment fragment;

    EventEditFragment$8(final EventEditFragment eventEditFragment) {
        this.fragment = eventEditFragment;
    }

    public void onClick(View view) {
        // With no club, no loaded member list or an empty list, only a toast is shown.
        if (fragment.parentClub != null && fragment.parentClub.members != null && fragment.parentClub.members.size() > 0) {
            FriendsSelectorFragment friendsSelector = ScreenNavigator.showFriendsSelector(fragment.parentActivity, fragment.parentClub.members, fragment.clubSelectedUsers);
            friendsSelector.setTitle(fragment.getStringFromActivityContext(R.string.select_club_friends));
            friendsSelector.setIncludeSelf(false);
            friendsSelector.setShowJoinPanel(false);
            friendsSelector.setOnFriendsSelectedListener(new EventEditFragment$8$1(this));
            return;
        }

        fragment.showToast(fragment.parentActivity.getString(R.string.club_does_not_contain_members));
    }
}
