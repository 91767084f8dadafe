/*
 * Callback through which ClubSelectDialog hands back the club the user tapped.
 */
package com.pelvafen.app.ui.dialog;

import com.pelvafen.app.model.member.Club;

public interface ClubSelectListener {

    public void onClubSelected(Club club);
}
