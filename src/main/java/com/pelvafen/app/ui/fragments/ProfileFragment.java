/*
 * Shows one user's profile with the actions that fit that user's relation to the current user.
 * onCreateView takes the user from the arguments, or else the current user, binds the views and
 * listeners, and draws once. onResume then reloads the user by id through LoadUserTask, which
 * replaces the field and redraws. FriendTask invites or deletes the friend and refreshes the
 * app-wide friends list that isFriend reads, so the redraw after it switches the add and remove
 * buttons.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.ImageLoader;

import java.util.ArrayList;

/**
 * A read-only profile of a user, reloaded from the server, with buttons to chat, buy a drink, and
 * add or remove the friend; one's own profile offers editing instead.
 */
public class ProfileFragment extends BaseFragment {

	/**
	 * Argument key under which getInstance stores the serialized user.
	 */
	private static final String USER_OBJ = "USER_OBJ";

	/**
	 * The shown user; when neither the arguments nor a current user supply one it stays null and
	 * updateUI draws nothing.
	 */
	User user;

	private View mainView;
	private ImageView avatarView;
	private TextView nameView, locationView, aboutView, interestsView, favDrinkView;
	private Button chatBtn, buyDrinkBtn, addFriendBtn, removeFriendBtn, editBtn, completeBtn;

	/**
	 * Passes the user through the argument bundle, which Android keeps when it re-creates the
	 * fragment. A null user leads to the current user's profile.
	 */
	public static ProfileFragment getInstance(User user) {
		ProfileFragment fragment = new ProfileFragment();
		Bundle args = new Bundle();
		args.putSerializable(USER_OBJ, user);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The null check keeps a user already reloaded by LoadUserTask when the view is
		// re-created, instead of going back to the argument's older copy.
		if (user == null && getArguments() != null) {
			user = (User) getArguments().getSerializable(USER_OBJ);
		}
		if (user == null) {
			// the side menu's "My Profile" passes no user: the current user's profile
			user = getCurrentUser();
		}
		parentActivity.resetHeaderButtons();
		parentActivity.showBackButton();

		View view = inflater.inflate(R.layout.user_profile, container, false);
		mainView = view;
		initTitlePanel(view, user != null ? user.getFullName() : "");

		avatarView = findById(view, R.id.user_profile_avatar);
		nameView = findById(view, R.id.user_profile_name);
		locationView = findById(view, R.id.user_profile_location);
		aboutView = findById(view, R.id.user_profile_about);
		interestsView = findById(view, R.id.user_profile_interests);
		favDrinkView = findById(view, R.id.user_profile_fav_drink);

		chatBtn = findById(view, R.id.user_profile_chat_btn);
		chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time, so it uses the reloaded user rather than the one
				// passed in.
				ScreenNavigator.showMessageBoard(parentActivity, user.getFullName(), Companion.userToCompanionConvert(user));
			}
		});
		buyDrinkBtn = findById(view, R.id.user_profile_buy_drink_btn);
		buyDrinkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigator.showBuyDrink(parentActivity, user);
			}
		});
		addFriendBtn = findById(view, R.id.user_profile_add_friend_btn);
		addFriendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FriendTask(true).execute();
			}
		});
		removeFriendBtn = findById(view, R.id.user_profile_remove_friend_btn);
		removeFriendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FriendTask(false).execute();
			}
		});
		editBtn = findById(view, R.id.user_profile_edit_btn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Facebook profiles are shown read-only (ProfileEditFragment's isFullEdit)
				ScreenNavigator.showEditProfile(parentActivity, getCurrentUser(), !"Facebook".equalsIgnoreCase(getCurrentUser().service));
			}
		});
		completeBtn = findById(view, R.id.user_profile_complete_btn);
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigator.showProfileComplete(parentActivity);
			}
		});

		updateUI();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A user with an id of 0 or below is not reloaded, so the passed copy stays as shown.
		if (user != null && user.id > 0) {
			new LoadUserTask().execute();
		}
	}

	/**
	 * Compares by id, not by reference, because a reloaded user is a new object.
	 */
	final boolean isSelf() {
		User self = getCurrentUser();
		return self != null && user != null && self.id == user.id;
	}

	/**
	 * contains goes by User's equals. The list is the app-wide cache that FriendTask refreshes,
	 * and a null cache counts as not a friend.
	 */
	final boolean isFriend() {
		ArrayList<User> friends = ((App) parentActivity.getApplication()).getFriends();
		return friends != null && friends.contains(user);
	}

	/**
	 * Redraws the title, texts, avatar and buttons from the field, so it can run again after each
	 * load.
	 */
	final void updateUI() {
		if (user == null) {
			return;
		}
		initTitlePanel(mainView, user.getFullName());
		nameView.setText(user.getFullName());
		setOptionalText(locationView, user.location);
		setOptionalText(aboutView, user.about_me);
		setOptionalText(interestsView, user.interests);
		setOptionalText(favDrinkView, user.favorite_drink);

		// The avatar source is chosen in order: the user's own picture, then the Facebook public
		// picture for a Facebook account that has a service id, then a stock drawable. The stock
		// image is female only for gender "Female" in any case, and male for every other value,
		// including null.
		if (user.picture != null && user.picture.length() > 0) {
			imageLoader.displayThumbnail(user.picture, avatarView);
		} else if ("Facebook".equalsIgnoreCase(user.service) && AppUtils.isNonEmptyString(user.service_id)) {
			imageLoader.displayThumbnail("http://graph.facebook.com/" + user.service_id + "/picture?type=normal", avatarView);
		} else {
			ImageLoader.setImageResourceSafely("Female".equalsIgnoreCase(user.gender) ? R.drawable.female : R.drawable.male, avatarView);
		}

		// Own profile: only edit and complete are visible. Another user's profile: chat and
		// buy-drink, plus add-friend or remove-friend depending on the friends cache.
		boolean self = isSelf();
		boolean friend = isFriend();
		chatBtn.setVisibility(self ? View.GONE : View.VISIBLE);
		buyDrinkBtn.setVisibility(self ? View.GONE : View.VISIBLE);
		addFriendBtn.setVisibility(self || friend ? View.GONE : View.VISIBLE);
		removeFriendBtn.setVisibility(!self && friend ? View.VISIBLE : View.GONE);
		editBtn.setVisibility(self ? View.VISIBLE : View.GONE);
		completeBtn.setVisibility(self ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hides the view for null, empty or the literal text "null"; any other text is shown.
	 */
	private static void setOptionalText(TextView view, String text) {
		if (text != null && text.length() > 0 && !"null".equals(text)) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches a fresh copy of the user by id, with the id narrowed to int for the call.
	 */
	public class LoadUserTask extends AsyncTask<Void, Void, APIError> {

		private User loaded;

		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				loaded = APIServicesHelper.getUser(parentActivity, (int) user.id, token);
			} catch (APIError e) {
				Logger.logException(e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIError error) {
			hideTitlePanelProgressIndicator();
			// The progress indicator is hidden first. Drawing is skipped when the fragment was
			// detached while the request ran.
			if (!isAdded()) {
				return;
			}
			// On an error, or on a null result, the old user stays and is redrawn.
			if (error != null) {
				showError(error);
			} else if (loaded != null) {
				user = loaded;
			}
			updateUI();
		}
	}

	/**
	 * Adds the user as a friend (an invitation outside any club, as the user list does) or removes
	 * the friend, then reloads the friends list.
	 */
	public class FriendTask extends AsyncTask<Void, Void, APIError> {

		/**
		 * True invites the user, false deletes the friend.
		 */
		private final boolean add;

		FriendTask(boolean add) {
			this.add = add;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.sending));
		}

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				if (add) {
					// The invitation carries a bare User with only the id and service "local". The
					// club id -1 and empty text make up the out-of-club invitation the class
					// comment mentions.
					ArrayList<User> invited = new ArrayList<User>();
					User toInvite = new User((int) user.id);
					toInvite.service = "local";
					invited.add(toInvite);
					APIServicesHelper.inviteFriendsIntoClub(parentActivity, invited, -1, "", token);
				} else {
					APIServicesHelper.deleteFriend(parentActivity, token, (int) user.id);
				}
				// The friends list is reloaded in the same background run, so isFriend sees the
				// change when updateUI runs. A null result leaves the cache untouched.
				ArrayList<User> friends = APIServicesHelper.getFriends(parentActivity, token);
				if (friends != null) {
					((App) parentActivity.getApplication()).setFriends(friends);
				}
			} catch (APIError e) {
				Logger.logException(e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIError error) {
			closeProgressDialog();
			if (!isAdded()) {
				return;
			}
			// After an error the buttons are redrawn from the unchanged cache.
			if (error != null) {
				showError(error);
			} else {
				showToast(add ? getStringFromActivityContext(R.string.invitation_sent) : "Friend removed");
			}
			updateUI();
		}
	}
}
