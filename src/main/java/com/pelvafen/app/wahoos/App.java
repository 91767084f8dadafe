/*
 * Application object that lives as long as the process and holds the session data as plain fields,
 * which any activity reaches through getApplication(). onCreate runs before any activity is
 * created. It starts crash reporting, creates the city database helper and makes sure its database
 * is copied, initializes the Facebook SDK, turns on verbose logging and enables the notifications
 * subscription preference. The session fields start out null and are filled through setters.
 * clearSession resets only part of them.
 */
package com.pelvafen.app.wahoos;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Conference;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.Settings;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.startup.CityDatabaseHelper;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.push.NotificationListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Application object holding the session data, accessible
 * from any of the app's activities.
 */
public class App extends Application {

	/**
	 * Static, so code without an App reference can reach it; it is null until onCreate has run.
	 */
	public static CityDatabaseHelper appStartup;
	
	private User currentUser;
	private ArrayList<Club> clubs;
	private ArrayList<Location> locations;
	private ArrayList<User> members;
	private ArrayList<User> friends;
	private ArrayList<Chat> chats;
	private List<JSONObject> selectedFriends;
	private ArrayList<Conference> conferences;
	
	private Settings settings;
	private NotificationListener pushClient;
	private NotificationListener backupPushClient;
	
	/**
	 * Starts false on every process start and changes only through setSessionActive; clearSession
	 * does not touch it.
	 */
	private boolean sessionActive = false;
	
	@Override
	public void onCreate() {
		 super.onCreate();
		 
		 /**
		 * Initialize Fabric Crashlytics
		 */
		Fabric.with(this, new Crashlytics());
		 
		 // Created and copied here, before any activity exists, so screens that read city data
		 // find the database in place.
		 appStartup = new CityDatabaseHelper(this);
		 appStartup.ensureDatabaseCopied();
		 // Takes the application context rather than an activity, so the SDK holds no activity.
		 FacebookSdk.sdkInitialize(getApplicationContext());
		 if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			 
		 }
		 Logger.setVerbose(true);
		 // Written on every start, so the preference is enabled again each time the process
		 // starts.
		 AppPrefs.setNotificationsSubscriptionEnabled(this, true);
	}
	
	/**
	 * The friend picker screen reads this to preselect friends; null or an empty list means it
	 * preselects nothing. No setter exists in this class.
	 */
	public List<JSONObject> getSelectedFriends() {
		return selectedFriends;
	}
	
	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * The stored list object itself is returned, so a caller's changes are seen by every other
	 * screen that reads it.
	 */
	public ArrayList<Club> getClubs() {
		return clubs;
	}

	public void setClubs(ArrayList<Club> clubs) {
		this.clubs = clubs;
	}

	public ArrayList<Location> getLocations() {
		return locations;
	}

	public void setLocations(ArrayList<Location> locations) {
		this.locations = locations;
	}

	public ArrayList<Chat> getChats() {
		return chats;
	}
	
	public void setChats(ArrayList<Chat> chats) {
		this.chats = chats;
	}
	
	public ArrayList<User> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<User> members) {
		this.members = members;
	}

	public ArrayList<User> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<User> friends) {
		this.friends = friends;
	}

	/**
	 * The primary and backup push listeners are only stored here. clearSession nulls both of them.
	 */
	public NotificationListener getPushClient() {
		return pushClient;
	}

	public void setPushClient(NotificationListener listener) {
		pushClient = listener;
	}

	public NotificationListener getBackupPushClient() {
		return backupPushClient;
	}
	
	public void setBackupPushClient(NotificationListener listener) {
		backupPushClient = listener;
	}
	
	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public boolean isSessionActive() {
		return sessionActive;
	}

	public void setSessionActive(boolean isActive) {
		this.sessionActive = isActive;
	}
	
	public ArrayList<Conference> getConferences() {
		return conferences;
	}

	public void setConferences(ArrayList<Conference> conferences) {
		this.conferences = conferences;
	}

	/**
	 * Only the user, clubs, members and both push listeners are reset. Locations, friends, chats,
	 * conferences, settings, selected friends and the session flag keep their values.
	 */
	public void clearSession() {
		currentUser = null;
		clubs = null;
		members = null;
		pushClient = null;
		backupPushClient = null;
	}
}
