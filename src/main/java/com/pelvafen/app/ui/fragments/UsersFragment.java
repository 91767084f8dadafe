/*
 * Shows users from one of three sources chosen at construction: a given list; a club's members,
 * fetched from the server; or, when both are null, the current user's friends, fetched and stored
 * in the app-wide cache. onResume decides whether LoadUsersTask runs. Both the task's result and a
 * given list end in updateUI, which builds a filtered copy for a new adapter and reapplies the
 * search text. The flag setters take effect from the next onCreateView or updateUI that reads
 * them.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.UserListAdapter;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

/**
 * A list of users: the given ones, the members of a club, or, with neither, the current user's
 * friends. A tap hands the user to the UserSelectedListener.
 */
public class UsersFragment extends BaseFragment {

	public interface UserSelectedListener {
		void onUserSelected(User user);
	}

	/**
	 * Holds the given or loaded list; null together with a null club selects friends mode.
	 */
	private ArrayList<User> users;
	private Club club;
	private boolean showJoinClubButtons = false;
	private boolean showSearchPanel = false;
	private boolean showLocalFriendsInvite = false;
	private boolean showSelf = false;
	/** Set when no list or club is given: the friends are then reloaded on every resume. */
	private boolean friendsList = false;
	private UserSelectedListener userSelectedListener;

	private ListView list;
	private EditText searchText;
	private TextView emptyText;
	private UserListAdapter adapter;

	public UsersFragment() {
	}

	/**
	 * A null list shows the current user's friends.
	 */
	public UsersFragment(ArrayList<User> users) {
		this.users = users;
	}

	public UsersFragment(ArrayList<User> users, boolean showJoinClubButtons, boolean showSearchPanel) {
		this.users = users;
		this.showJoinClubButtons = showJoinClubButtons;
		this.showSearchPanel = showSearchPanel;
	}

	/**
	 * Shows the club's members, loaded from the server.
	 */
	public UsersFragment(Club club) {
		this.club = club;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.users_fragment, container, false);

		parentActivity.resetHeaderButtons();
		parentActivity.showBackButton();

		// The navigator passes the screen's title as the fragment tag.
		initTitlePanel(view, getTag());
		initBackBtn(view);

		list = findById(view, R.id.users_list);
		emptyText = findById(view, R.id.users_empty_text);

		View searchPanel = findById(view, R.id.users_search_panel);
		searchPanel.setVisibility(showSearchPanel ? View.VISIBLE : View.GONE);
		searchText = findById(view, R.id.users_search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Guards against typing before the first load has created an adapter.
				if (adapter != null) {
					adapter.filterUsers(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button inviteLocalBtn = findById(view, R.id.users_invite_local_btn);
		inviteLocalBtn.setVisibility(showLocalFriendsInvite ? View.VISIBLE : View.GONE);
		inviteLocalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the club, which is null in the friends and given-list modes.
				ScreenNavigator.showInviteFriends(parentActivity, getStringFromActivityContext(R.string.invite_friends), club);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once set, friendsList stays true, so the friends are fetched again on every resume even
		// after a load has filled users.
		if (users == null && club == null) {
			friendsList = true;
		}
		// A club's members are loaded while users is still null; later resumes reuse the loaded
		// list.
		if (users == null || friendsList) {
			new LoadUsersTask().execute();
		} else {
			updateUI();
		}
	}

	final void updateUI() {
		// The adapter may add the current user to the list it gets, so it works on a copy.
		ArrayList<User> shown = new ArrayList<User>();
		User self = getCurrentUser();
		if (users != null) {
			for (User user : users) {
				// Drops null entries and leaves out the current user unless showSelf is set; with
				// no current user, nobody is excluded by id.
				if (user != null && (showSelf || self == null || user.id != self.id)) {
					shown.add(user);
				}
			}
		}
		// The final flag is true only when showSelf is set, a current user exists and the copy
		// does not already contain that user by User's equals.
		adapter = new UserListAdapter(parentActivity, shown, ((App) parentActivity.getApplication()).getFriends(),
				showSelf && self != null && !shown.contains(self));
		adapter.setSelectable(showJoinClubButtons);
		adapter.setUserSelectedListener(userSelectedListener);
		list.setAdapter(adapter);
		// A new adapter starts unfiltered, so any text already typed is applied again before the
		// empty check.
		if (searchText.getText().length() > 0) {
			adapter.filterUsers(searchText.getText().toString());
		}
		// Counted after filtering, so a search with no match also shows the empty text.
		emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void setUserSelectedListener(UserSelectedListener listener) {
		this.userSelectedListener = listener;
		// Also updates a live adapter, so the listener can be set after the list is drawn.
		if (adapter != null) {
			adapter.setUserSelectedListener(listener);
		}
	}

	public void setShowJoinClubButtons(boolean showJoinClubButtons) {
		this.showJoinClubButtons = showJoinClubButtons;
	}

	public void setShowSearchPanel(boolean showSearchPanel) {
		this.showSearchPanel = showSearchPanel;
	}

	public void setShowLocalFriendsInvite(boolean showLocalFriendsInvite) {
		this.showLocalFriendsInvite = showLocalFriendsInvite;
	}

	public void setShowSelf(boolean showSelf) {
		this.showSelf = showSelf;
	}

	/**
	 * Loads the club's members, or the friends when no club is given; a given list is kept.
	 */
	public class LoadUsersTask extends AsyncTask<Void, Void, APIError> {

		private ArrayList<User> loaded;

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.loading));
		}

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				if (club != null) {
					loaded = APIServicesHelper.getClubMembers(parentActivity, club.id, token);
				} else if (friendsList) {
					loaded = APIServicesHelper.getFriends(parentActivity, token);
					// A null result keeps both the cache and the old list.
					if (loaded != null) {
						((App) parentActivity.getApplication()).setFriends(loaded);
					}
				} else {
					loaded = users;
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
			if (error != null) {
				showError(error);
			}
			// On failure loaded stays null and the previous users are drawn again; if there are
			// none, the empty text shows.
			if (loaded != null) {
				users = loaded;
			}
			updateUI();
		}
	}
}
