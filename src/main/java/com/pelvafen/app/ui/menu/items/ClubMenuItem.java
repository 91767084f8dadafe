package com.pelvafen.app.ui.menu.items;

import com.pelvafen.app.model.member.Club;

/**
 * A club in the side menu: its name, with the club image URL as the icon.
 */
public class ClubMenuItem extends MenuEntry {

    private final Club club;

    public ClubMenuItem(Club club) {
        // The club must not be null; its name and image are read here.
        super(club.name);
        this.club = club;
        this.icon = club.image;
    }

    public Club getClub() {
        return club;
    }
}
