/*
 * Sends club invitations for one user off the UI thread and reports the outcome on the screen held
 * by the given UserListAdapter. doInBackground delegates to inviteUsers, which returns null on
 * success or the APIError message. onPostExecute hands that string to onInviteResult, which shows
 * the error or confirms and leaves the screen.
 */
package com.pelvafen.app.adapters;

import android.os.AsyncTask;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

/**
* AsyncTask to invite a user into a list of clubs
*/
public class InviteUsersTask extends AsyncTask<Void, Void, String> {
	
	final UserListAdapter adapter;
	
	private User user;
	
	private List<Club> clubs;
	
	public InviteUsersTask(UserListAdapter userListAdapter, User userToInvite, List<Club> clubsTojoin) {
		adapter = userListAdapter;
		user = userToInvite;
		clubs = clubsTojoin;
	}
	
	@Override
	protected String doInBackground(Void... unused) {
		return inviteUsers(unused);
	}
	
	protected String inviteUsers(Void... unused) {
		String errorMessage = null;
		try {
			String accessToken = APIServicesHelper.getAccessToken(adapter.screen);
			ArrayList<User> usersToInvite = new ArrayList<User>();
			// Sends a new User carrying only the id, narrowed to int, and service "local", not the
			// full record.
			User uToInvite = new User((int)user.id);
			uToInvite.service = "local";
			usersToInvite.add(uToInvite);
			// Makes one request per club. The first APIError ends the loop, so clubs earlier in
			// the list stay invited and later ones are skipped.
			for (Club club : clubs) {
				APIServicesHelper.inviteFriendsIntoClub(adapter.screen, usersToInvite, (int)club.id, "", accessToken);
			}
		} catch (APIError e) {
			Logger.logException(e);
			errorMessage = e.getMessage();
		}
		return errorMessage;
	}
	
	@Override
	protected void onPostExecute(String result) {
		onInviteResult(result);
	}
	
	protected void onInviteResult(String result) {
		// A null result means no APIError occurred, so the task toasts and then leaves the screen
		// through onBackPressed.
		if (result != null) {
			adapter.screen.showToast(result);
		} else {
			adapter.screen.showToast("Invitation(s) was sent");
			adapter.screen.onBackPressed();
		}
	}
}
