/*
 * Logs in by email and password, downloads the user's data with the returned token, and stores it
 * on the App object before moving to MainScreen. onPreExecute runs first on the UI thread and
 * decides whether a push registration id is requested, doInBackground makes all network calls in
 * sequence, and onPostExecute either reports the APIError or starts MainScreen and finishes the
 * splash screen.
 */
package com.pelvafen.app.wahoos;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.View;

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
import com.pelvafen.app.web.APIErrorAlert;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.push.PlayHelper;

import java.util.ArrayList;

public class LoginTask2  extends AsyncTask<Void, Void, APIError> {
	
	final SplashScreen screen;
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
	 * Stays empty when Play services are unavailable, so the login is sent with an empty push
	 * token.
	 */
	private String pushToken = "";
	private boolean pushEnabled = false;

	
	@Override
	protected void onPreExecute() {
		AppUtils.hideKeyboard(screen, screen.emailField);
		screen.progressPanel.setVisibility(View.VISIBLE);
		pushEnabled = PlayHelper.checkPlayServices(screen);
	}
	
	@Override
	protected APIError doInBackground(Void... params) {
		APIError error = null;		
		PowerManager pm = (PowerManager) screen.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running through the network sequence; the finally
		// block releases it whether or not a call fails.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,this.getClass().getName());
		wl.acquire();		
		try {
			if (pushEnabled) {
				pushToken = PlayHelper.getRegistrationId(screen);
			}
			// Every later call uses this token; an APIError from any call skips the rest,
			// including all App updates below, so nothing is stored unless every fetch succeeds.
			String token = APIServicesHelper.loginByEmail(screen, email, password, pushToken);
			user = APIServicesHelper.getCurrentUser(screen, token);
			clubs = APIServicesHelper.getClubs(screen, token);
			locations = APIServicesHelper.getLocations(screen, token);
			chats = APIServicesHelper.getChats(screen, token);
			settings = APIServicesHelper.getSettings(screen, token);
			users = APIServicesHelper.getFriends(screen, token);
			// A cell-based estimate is requested only when no last known location exists.
			if (LocationUtils.getBestLastKnownLocation(screen) == null) {
				LocationUtils.estimateCellLocation(screen);
			}
			// The null checks keep whatever the App object already held when a fetch returned
			// null.
			if (user != null) {
				((App)screen.getApplication()).setCurrentUser(user);
				AppPrefs.setCurrentUserId(screen, (int)user.id);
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
		} finally {
			wl.release();
	      }	
		return error;
	}
	
	public LoginTask2(SplashScreen screen, String email, String password) {
		super();
		this.screen = screen;
		this.email = email;
		this.password = password;
	}

	@Override
	protected void onPostExecute(APIError error) {
		screen.progressPanel.setVisibility(View.GONE);
		if (error != null) {
			if (error instanceof APIErrorAlert) {
				AppUtils.showAlertMessage(screen, error.getMessage());
			} else {
				screen.showMessage(error.getMessage());
			}
		} else {
			Intent intent = new Intent(screen, MainScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			screen.startActivity(intent);
			screen.finish();
		}
	}
	
	/**
	 * Cancellation bypasses onPostExecute, and this override does no UI work in that case.
	 */
	@Override
	protected void onCancelled(APIError result) {
	}	
}
