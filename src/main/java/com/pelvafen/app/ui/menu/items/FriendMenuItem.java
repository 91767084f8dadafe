package com.pelvafen.app.ui.menu.items;

import com.pelvafen.app.model.member.User;

/**
 * A friend in the side menu, titled with the friend's full name.
 */
public class FriendMenuItem extends MenuEntry {

    private final User user;

    public FriendMenuItem(User user) {
        // The user must not be null; the picture URL becomes the icon.
        super(user.getFullName());
        this.user = user;
        this.icon = user.picture;
    }

    public User getUser() {
        return user;
    }
}
