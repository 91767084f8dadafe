/*
 * Shows the current user's friends from App's cache at once and refreshes them from the server
 * with LoadFriendsTask, rebuilding the UserAdapter after each load while carrying over the
 * selection and the search text. The button either passes the picks to a listener and closes, or,
 * without a listener, runs InviteFriendsTask, which chooses the game, event or club call by the
 * activity's type and closes only on success. getInstance sets the club, activity, starting
 * selection and search panel; the button title and includeSelf come from setters read when the
 * view is made and on each resume.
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

import com.pelvafen.app.adapters.UserAdapter;
import com.pelvafen.app.model.Activity;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.game.Game;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks some of the current user's friends. The button hands them to the listener; without a
 * listener it invites them into the given game or event, or else into the given club.
 */
public class LocalFriendsFragment extends BaseFragment {

	public interface OnFriendsSelectedListener {
		void OnFriendsSelected(List<User> friends);
	}

	/**
	 * Its id goes into every invite call, as -1 when there is no club.
	 */
	private Club club;
	/**
	 * Its type decides which invite call InviteFriendsTask makes.
	 */
	private Activity activity;
	private ArrayList<User> selected = new ArrayList<User>();
	private boolean showSearchPanel = true;
	private boolean includeSelf = false;
	private String buttonTitle;
	private OnFriendsSelectedListener onFriendsSelectedListener;

	/**
	 * Null until the first onResume, then App's cached list, then whatever LoadFriendsTask loads.
	 */
	private ArrayList<User> friends;
	private UserAdapter adapter;
	private ListView list;
	private View emptyText;
	private EditText searchText;

	/**
	 * The given selection is copied into the fragment's own list rather than kept by reference.
	 */
	public static LocalFriendsFragment getInstance(Club club, Activity activity, List<User> selected, boolean showSearchPanel) {
		LocalFriendsFragment fragment = new LocalFriendsFragment();
		fragment.club = club;
		fragment.activity = activity;
		if (selected != null) {
			fragment.selected.addAll(selected);
		}
		fragment.showSearchPanel = showSearchPanel;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_friends, container, false);
		initTitlePanel(view, getStringFromActivityContext(R.string.select_local_friends));
		initBackBtn(view);

		list = findById(view, R.id.local_friends_list);
		list.setFastScrollEnabled(true);
		emptyText = findById(view, R.id.local_friends_empty_text);
		((View) findById(view, R.id.local_friends_search_panel)).setVisibility(showSearchPanel ? View.VISIBLE : View.GONE);
		searchText = findById(view, R.id.local_friends_search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter != null) {
					adapter.filterUsers(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button doneBtn = findById(view, R.id.local_friends_done_btn);
		doneBtn.setText(buttonTitle != null ? buttonTitle : getStringFromActivityContext(R.string.invite_label));
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<User> picked = adapter != null ? adapter.getSelectedUsers() : new ArrayList<User>();
				// With a listener, even an empty pick is handed on; without one, an empty pick
				// only shows a toast and nothing is sent.
				if (onFriendsSelectedListener != null) {
					closeFragment();
					onFriendsSelectedListener.OnFriendsSelected(picked);
				} else if (picked.isEmpty()) {
					showToast(R.string.user_must_be_selected);
				} else {
					new InviteFriendsTask(picked).execute();
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The load starts only once per fragment; meanwhile App's cached list is shown, or an
		// empty list if that is null.
		if (friends == null) {
			friends = ((App) parentActivity.getApplication()).getFriends();
			new LoadFriendsTask().execute();
		}
		updateUI();
	}

	final void updateUI() {
		// The adapter sorts and may extend the list it gets, so it works on a copy.
		ArrayList<User> shown = new ArrayList<User>();
		if (friends != null) {
			shown.addAll(friends);
		}
		// The old adapter's selection seeds the new one, so picks survive a reload.
		if (adapter != null) {
			selected = adapter.getSelectedUsers();
		}
		adapter = new UserAdapter(parentActivity, shown, selected);
		adapter.setIncludeSelf(includeSelf);
		list.setAdapter(adapter);
		// The new adapter gets the full list, so the current search text is applied again.
		if (searchText.getText().length() > 0) {
			adapter.filterUsers(searchText.getText().toString());
		}
		emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void setIncludeSelf(boolean includeSelf) {
		this.includeSelf = includeSelf;
	}

	public void setButtonTitle(String buttonTitle) {
		this.buttonTitle = buttonTitle;
	}

	public void setOnFriendsSelectedListener(OnFriendsSelectedListener listener) {
		this.onFriendsSelectedListener = listener;
	}

	/**
	 * Refreshes the friends from the server; the cached list shows meanwhile.
	 */
	public class LoadFriendsTask extends AsyncTask<Void, Void, APIError> {

		private ArrayList<User> loaded;

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				loaded = APIServicesHelper.getFriends(parentActivity, token);
			} catch (APIError e) {
				Logger.logException(e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIError error) {
			// A result arriving after the fragment is detached is dropped.
			if (!isAdded()) {
				return;
			}
			// On error the cached list stays on screen; on success App's cache is replaced as well
			// as the local list before redrawing.
			if (error != null) {
				showError(error);
			} else if (loaded != null) {
				((App) parentActivity.getApplication()).setFriends(loaded);
				friends = loaded;
				updateUI();
			}
		}
	}

	public class InviteFriendsTask extends AsyncTask<Void, Void, APIError> {

		private final ArrayList<User> picked;

		InviteFriendsTask(ArrayList<User> picked) {
			this.picked = picked;
		}

		@Override
		protected void onPreExecute() {
			// The dialog blocks the screen until onPostExecute closes it.
			showProgressDialog(getStringFromActivityContext(R.string.sending));
		}

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				// The club id is cast to int, with -1 standing for no club.
				int clubId = club != null ? (int) club.id : -1;
				// Game is tested before Event; a null activity or any other type falls through to
				// the club invite.
				if (activity instanceof Game) {
					APIServicesHelper.inviteFriendsIntoGame(parentActivity, picked, clubId, (int) activity.id, ((Game) activity).type, "", token);
				} else if (activity instanceof Event) {
					APIServicesHelper.inviteFriendsIntoEvent(parentActivity, picked, clubId, (int) activity.id, "", token);
				} else {
					APIServicesHelper.inviteFriendsIntoClub(parentActivity, picked, clubId, "", token);
				}
			} catch (APIError e) {
				Logger.logException(e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIError error) {
			// The dialog closes in both cases; after an error the screen stays open with the picks
			// intact.
			closeProgressDialog();
			if (error != null) {
				showError(error);
			} else {
				showToast(R.string.invitation_sent);
				closeFragment();
			}
		}
	}
}
