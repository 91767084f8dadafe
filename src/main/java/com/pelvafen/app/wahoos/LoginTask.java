/*
 * Logs in by email on a background thread and publishes the server's data to the application
 * object. onPreExecute shows a progress dialog on the LoginScreen and checks Play Services.
 * doInBackground calls login, which fetches the push token when Play Services are usable, posts
 * the credentials, and parses the single response into the user, clubs, locations, chats, settings
 * and friends. login returns null on success or the APIError message, and onPostExecute passes
 * that to showResult, which either shows the error or saves the credentials and opens the main
 * screen.
 */
package com.pelvafen.app.wahoos;

import android.os.AsyncTask;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Conference;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.Settings;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.push.PlayHelper;

import java.util.ArrayList;

/**
 * <p>
 * This's asynctask for perform login to server. For more details see {@link APIServicesHelper}.
 * Method doInBackground perform asynchronic login to server. If result is positive then go to
 * the main screen else show error message. for more details see {@link #onPostExecute(String)}.
 * </p>
 * 
 */
public class LoginTask extends AsyncTask<Void, Void, String> {
	/**
	 * The progress dialog is stored in this screen's progressDialog field, so onPreExecute,
	 * showResult and onCancelled all work on the same dialog.
	 */
	final LoginScreen screen;

	private String email;
	private String password;

	private User user = null;
	private ArrayList<Club> clubs = null;
	private ArrayList<Location> locations = null;
	private ArrayList<Chat> chats = null;
	private ArrayList<Conference> conferences = null;
	private Settings settings = null;
	private ArrayList<User> users = null;

	/**
	 * Stays null when Play Services are unavailable, and is passed to loginByEmail as it is.
	 */
	private String pushToken;
	private boolean usePush = false;

	public LoginTask(LoginScreen screen, String email, String password) {
		this.screen = screen;
		this.email = email;
		this.password = password;
	}

	@Override
	protected void onPreExecute() {
		screen.progressDialog = AppUtils.showProgressDialog(screen);
		usePush = PlayHelper.checkPlayServices(screen);
	}

	protected String login(final Void... params) {
		String error_message = null;

		try {
			if (usePush) {
				pushToken = PlayHelper.getRegistrationId(screen);
			}

			String result = APIServicesHelper.loginByEmail(screen, email, password,
					pushToken);

			// Each getter parses the same login response. If any of them throws, the catch skips
			// every App update below, so nothing from this attempt is stored.
			user = APIServicesHelper.getCurrentUser(screen, result);
			clubs = APIServicesHelper.getClubs(screen, result);
			locations = APIServicesHelper.getLocations(screen, result);
			chats = APIServicesHelper.getChats(screen, result);
			settings = APIServicesHelper.getSettings(screen, result);
			users = APIServicesHelper.getFriends(screen, result);
			// When the device has no last known location, a cell-based estimate is requested
			// before showResult opens the main screen.
			if (LocationUtils.getBestLastKnownLocation(screen) == null) {
				LocationUtils.estimateCellLocation(screen);
			}

			if (user != null) {
				((App) screen.getApplication()).setCurrentUser(user);
				AppPrefs.setCurrentUserId(screen, (int) user.id);
			}

			if (clubs != null) {
				((App) screen.getApplication()).setClubs(clubs);
			}

			if (locations != null) {
				((App) screen.getApplication()).setLocations(locations);
			}

			if (chats != null) {
				((App) screen.getApplication()).setChats(chats);
			}

			if (conferences != null) {
				((App) screen.getApplication()).setConferences(conferences);
			}

			if (settings != null) {
				((App) screen.getApplication()).setSettings(settings);
			}

			if (users != null) {
				((App) screen.getApplication()).setFriends(users);
			}

		} catch (APIError e) {
			error_message = e.getMessage();
		}

		return error_message;
	}

	protected void showResult(String error_message) {
		if (screen.progressDialog != null) {
			screen.progressDialog.dismiss();
		}

		// A non-null message means the login threw APIError, and the user stays on the login
		// screen.
		if (error_message != null) {
			AppUtils.hideKeyboard(screen, screen.email);
			AppUtils.hideKeyboard(screen, screen.password);
			screen.showMessage(error_message);
		} else {
			// Credentials are saved only when the remember box is checked, but the login mode is
			// set to email on every success, and SplashScreen reads it to decide on auto-login.
			if (screen.rememberLogin.isChecked()) {
				AppPrefs.setLastUsedName(screen, email);
				AppPrefs.setLastUsedPwd(screen, password);
			}
			AppPrefs.setLastLoginMode(screen, "email");
			screen.goToMainScreen();

			// Finishing takes the login screen off the back stack once the main screen has been
			// started.
			screen.finish();
		}
	}

	@Override
	protected void onPostExecute(final String error_message) {
		showResult(error_message);
	}

	@Override
	protected void onCancelled() {
		// A cancelled task never reaches onPostExecute, so the dialog has to be dismissed here
		// instead.
		if (screen.progressDialog != null) {
			screen.progressDialog.dismiss();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return login(params);
	}
}
