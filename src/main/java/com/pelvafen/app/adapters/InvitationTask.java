/*
 * Sends club invitations for one user off the main thread and reports the result through the
 * owning adapter's activity. The background step builds a local User carrying only the id and
 * invites it into each club in turn. It returns null on success or the APIError message. The
 * UI-thread step shows that message, or on success a confirmation toast followed by back
 * navigation.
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

public class InvitationTask extends AsyncTask<Void, Void, String>{

	final EventGuestsAdapter owner;
	private User user;
	private List<Club> clubs;
	
	public InvitationTask(EventGuestsAdapter owner, User user, List<Club> clubs) {
		super();
		this.owner = owner;
		this.user = user;
		this.clubs = clubs;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return sendInvites(params);
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}
	
	protected String sendInvites(Void... params) {
		String error = null;
		try {
			final String accessToken = APIServicesHelper.getAccessToken(owner.activity);
			ArrayList<User> users = new ArrayList<User>();
			User dBUser = new User((int)this.user.id);
			dBUser.service = "local";
			users.add(dBUser);
			// An APIError from any club ends the loop, so clubs after it are not tried.
			for (Club club: clubs) {
	    	   APIServicesHelper.inviteFriendsIntoClub(owner.activity, users, (int)club.id, "", accessToken);
			} 
		} catch (APIError e) {
			Logger.logException(e); 
			error = e.getMessage();
		}
		
		return error;
	}
	
	protected void showResult(String error) {
		if (error != null) {
			owner.activity.showToast(error);
		} else {
			 owner.activity.showToast("Invitation(s) was sent");
			 // On success the screen also steps back as if the back key were pressed.
			 owner.activity.onBackPressed();
		}
	}
}
