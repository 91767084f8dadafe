/*
 * Registers a new account from the sign-up form, fetches the new user's data with the returned
 * token, stores it on the App object, and moves to MainScreen. onPreExecute reads every form value
 * on the UI thread into fields, doInBackground makes the network calls in order, and onPostExecute
 * either reports the APIError or saves login preferences and picks the first main-screen
 * destination from the invitation result.
 */
package com.pelvafen.app.wahoos;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Conference;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.Settings;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Invited;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIErrorAlert;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.push.PlayHelper;

import java.util.ArrayList;

public class SignUpTask extends AsyncTask<Void, Void, APIError> {
	
	final SignUpScreen screen;
	
	private String firstName;
	private String lastName;
	private String email;
	private String password;
	private String selectedItem;
	/**
	 * Stays null when Play services are unavailable, and is passed to registerByEmail as is.
	 */
	private String pushToken;
	private User user = null;
	private ArrayList<Club> clubs = null;
	private ArrayList<Location> locations = null;
	private Invited invited = null;
	private Club club = null;
	private ArrayList<Chat> chats = null;
	private ArrayList<Conference> conferences = null;
	private Settings settings = null;
	private ArrayList<User> users = null;
	private boolean pushEnabled = false;
	

	public SignUpTask(SignUpScreen signUpScreen) {
		super();
		this.screen = signUpScreen;
	}
	
	@Override
	protected void onPreExecute() {
		screen.progressDialog = AppUtils.showProgressDialog(screen);
		pushEnabled = PlayHelper.checkPlayServices(screen);
		screen.genderPosition = screen.genderSpinner.getSelectedItemPosition();
		// Spinner position 0 sends an empty string; any other position sends the selected item's
		// text.
		selectedItem = screen.genderPosition > 0 ? screen.genderSpinner.getSelectedItem().toString() : "";
		firstName = screen.firstNameField.getText().toString();
		lastName = screen.lastNameField.getText().toString();
		// The email and password fields of this task hold the text of zipCodeField and
		// birthDateView; the screen's own email and password fields are sent separately.
		email = screen.zipCodeField.getText().toString();
		password = screen.birthDateView.getText().toString();		
	}
	
	@Override
	protected APIError doInBackground(Void... params) {
		APIError error = null;
		try {
			if (pushEnabled) {
				pushToken = PlayHelper.getRegistrationId(screen);
			}
			// An APIError from this or any later call skips the rest of the block, so nothing is
			// stored on the App object unless every request succeeds.
			String token = APIServicesHelper.registerByEmail(screen, firstName, lastName, screen.email, screen.password, "", selectedItem, "", email, password, pushToken);
			invited = APIServicesHelper.getInvitedClub(screen, token);			
			// club stays null when there is no invitation or when invitedClub is null.
			if (invited != null) {
				club = invited.invitedClub;
			}
			user = APIServicesHelper.getCurrentUser(screen, token);
			clubs = APIServicesHelper.getClubs(screen, token);
			locations = APIServicesHelper.getLocations(screen, token);
			chats = APIServicesHelper.getChats(screen, token);
			settings = APIServicesHelper.getSettings(screen, token);
			users = APIServicesHelper.getFriends(screen, token);			
			if (LocationUtils.getBestLastKnownLocation(screen) == null) {
				LocationUtils.estimateCellLocation(screen);
			}			
			if (user != null) {
				((App)screen.getApplication()).setCurrentUser(user);
				AppPrefs.setCurrentUserId(screen, (int)user.id);
				// The first-reward help flag is reset only when a user was returned.
				AppPrefs.setFirstRewardHelpShown(screen, false);
			}			
			if (clubs != null) {
				((App)screen.getApplication()).setClubs(clubs);
			}	
			if (locations != null) {
				((App)screen.getApplication()).setLocations(locations);
			}
			if (chats != null) {
				((App)screen.getApplication()).setChats(chats);
			}
			if (conferences != null) {
				((App)screen.getApplication()).setConferences(conferences);
			}
			if (settings != null) {
				((App)screen.getApplication()).setSettings(settings);
			}
			if (users != null) {
				((App)screen.getApplication()).setFriends(users);
			}
		} catch (APIError aex) {
			error = aex;
		}
		return error;
	}
	
	@Override
	protected void onPostExecute(APIError error) {
		if (screen.progressDialog != null) {
			screen.progressDialog.dismiss();
		}
		if (error != null) {
			if (error instanceof APIErrorAlert) {
				AppUtils.showAlertMessage(screen, error.getMessage());
			} else {
				screen.showMessage(error.getMessage());
			}
		} else {
			AppPrefs.setFirstHomeClubShown(screen, true);
			// Saves the same screen.email and screen.password passed to registerByEmail as the
			// last used login, with mode "email".
			AppPrefs.setLastUsedName(screen, screen.email);
			AppPrefs.setLastUsedPwd(screen, screen.password);
			AppPrefs.setLastLoginMode(screen, "email");
			Bundle args = new Bundle();
			// A reward from the invitation is attached in both branches below.
			if ((invited != null) && invited.reward != null) {
				args.putSerializable("REWARD_PARAM", invited.reward);
			}
			// "Club Join" needs both an invitation and its club: an invitation whose invitedClub
			// is null still goes to "Select Store", carrying its reward if it has one.
			if (invited != null && club != null) {
				args.putSerializable("INVITED_OBJ", invited);
				screen.goToMainScreen("Club Join", args);
			} else {
				screen.goToMainScreen("Select Store", args);
			}
			screen.finish();
		}
	}
}
