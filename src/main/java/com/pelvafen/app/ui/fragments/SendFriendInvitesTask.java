/*
 * Sends email invitations in the background for an InviteViaMailFragment and closes that screen
 * when done. The constructor converts the message to HTML and splits the address text into User
 * records. onPreExecute makes sure the fragment has a club, and doInBackground picks the game,
 * event or club endpoint from the fragment's parentGame and parentClub.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;

import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.game.Game;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class SendFriendInvitesTask extends AsyncTask<Void, Void, String> {

	final InviteViaMailFragment fragment;

	private String msg;

	ArrayList<User> emailUserToInvite = new ArrayList<User>();

	public SendFriendInvitesTask(InviteViaMailFragment fragment,
			String listOfEmailsStr, String msg) {
		super();
		this.fragment = fragment;

		this.msg = InviteViaMailFragment.editTextToHtml(msg);

		// ~~ parse emails from string

		emailUserToInvite = new ArrayList<User>();

		String firstSplit[] = {};
		if (listOfEmailsStr != null && listOfEmailsStr.length() > 0) {
			firstSplit = listOfEmailsStr.split("[,]");
		}
		for (String emailStr : firstSplit) {
			User user = new User();
			user.email = emailStr.trim();
			user.service = "mobile";
			emailUserToInvite.add(user);
		}
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the club replacement below is in place
		// before parentClub.id is read.
		fragment.showProgressDialog(fragment
				.getStringFromActivityContext(R.string.sending));
		// ~~ patch
		if (fragment.parentClub == null) {
			fragment.parentClub = new Club(-1);//to switch on general invite
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// With no addresses, no request is made and null is returned, so the success toast
			// still appears.
			if (emailUserToInvite != null && emailUserToInvite.size() > 0) {
				// A parentGame that is neither a Game nor an Event matches no branch and sends
				// nothing.
				String token = APIServicesHelper
						.getAccessToken(fragment.parentActivity);
				//~~ choose correct endpoint
				if(fragment.parentGame!=null){
					//invitation service for game/event
					if(fragment.parentGame instanceof Game){
						//invitation service for GAME 
						APIServicesHelper.inviteFriendsIntoGame(
								fragment.parentActivity,
								emailUserToInvite,
								(int) fragment.parentClub.id,
								(int) fragment.parentGame.id,
								((Game)fragment.parentGame).type,
								msg,
								token);
					} else if(fragment.parentGame instanceof Event){
						//invitation service for EVENT used different endpoint
						APIServicesHelper.inviteFriendsIntoEvent(
								fragment.parentActivity,
								emailUserToInvite,
								(int) fragment.parentClub.id,
								(int) fragment.parentGame.id,
								msg,
								token);
					}
				}else{
					//invitation service for club
					APIServicesHelper.inviteFriendsIntoClub(
							fragment.parentActivity,
							emailUserToInvite,
							(int) fragment.parentClub.id,
							msg, token);
				}
			}
			return null;
		} catch (APIError e) {
			Logger.logException(e);
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// The fragment is closed after the toast in both outcomes, so a failed send also leaves
		// the invite screen.
		fragment.closeProgressDialog();
		if (result != null) {
			fragment.showToast(result);
		} else {
			fragment.showToast(fragment
					.getStringFromActivityContext(R.string.invitation_sent));
		}
		// ~~ close invitation fragment
		fragment.stepBackFragment();
	}

}
