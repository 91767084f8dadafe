/*
 * Shows App's members in a filterable UserAdapter and, on Done, hands on the picked users, the
 * subset whose installed flag is set, and every pick's service id. updateUI runs on each resume
 * and, at most once per fragment, starts a Facebook friend sync when App has no members, a
 * Facebook access token exists and a user is signed in; the sync's callback runs updateUI again.
 * Each rebuild carries over the previous adapter's selection and reapplies the search text.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.pelvafen.app.adapters.UserAdapter;
import com.pelvafen.app.adapters.UserSelectionListener;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks Facebook friends, as synced by FacebookHelper into App's members. Done hands the picked
 * users, those of them who already use the app, and their Facebook ids to the listener.
 */
public class FBFriendsListFragment extends BaseFragment {

	/**
	 * The starting selection; each rebuild replaces it with the previous adapter's selection.
	 */
	private ArrayList<User> selected = new ArrayList<User>();
	private boolean showJoinPanel = true;
	private InviteFriendsFragment.UsersSelectedListener usersSelectedListener;
	/** The friends are synced at most once per screen, so an empty result does not loop. */
	private boolean syncRequested = false;

	private UserAdapter adapter;
	private ListView list;
	private View emptyText;
	private EditText searchText;
	private Button selectAllBtn;

	public static FBFriendsListFragment getInstance(List<User> selected) {
		FBFriendsListFragment fragment = new FBFriendsListFragment();
		if (selected != null) {
			fragment.selected.addAll(selected);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fb_friends_list, container, false);
		initTitlePanel(view, getStringFromActivityContext(R.string.invite_via_facebook));
		initBackBtn(view);

		list = findById(view, R.id.fb_friends_list);
		list.setFastScrollEnabled(true);
		emptyText = findById(view, R.id.fb_friends_empty_text);
		searchText = findById(view, R.id.fb_friends_search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Before the first updateUI there is no adapter; the text typed by then is applied
				// when the adapter is built.
				if (adapter != null) {
					adapter.filterUsers(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		((View) findById(view, R.id.fb_friends_join_panel)).setVisibility(showJoinPanel ? View.VISIBLE : View.GONE);
		selectAllBtn = findById(view, R.id.fb_friends_select_all_btn);
		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter == null) {
					return;
				}
				// With 3 of 5 rows selected, the tap gathers all 5 rows the adapter reports and
				// selects them; when all are selected it passes null instead.
				if (adapter.getSelectedUsers().size() < adapter.getCount()) {
					ArrayList<User> all = new ArrayList<User>();
					for (int i = 0; i < adapter.getCount(); i++) {
						all.add((User) adapter.getItem(i));
					}
					adapter.setSelectedUsers(all);
				} else {
					adapter.setSelectedUsers(null);
				}
			}
		});

		Button doneBtn = findById(view, R.id.fb_friends_done_btn);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<User> users = adapter != null ? adapter.getSelectedUsers() : new ArrayList<User>();
				ArrayList<User> registered = new ArrayList<User>();
				ArrayList<String> fbIds = new ArrayList<String>();
				// Every pick adds its service_id, so fbIds matches users in length and order,
				// while registered holds only the users with installed set.
				for (User user : users) {
					if (user.installed) {
						registered.add(user);
					}
					fbIds.add(user.service_id);
				}
				// The screen is closed before the listener runs.
				closeFragment();
				if (usersSelectedListener != null) {
					usersSelectedListener.onUsersSelected(users, registered, fbIds);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	final void updateUI() {
		ArrayList<User> friends = ((App) parentActivity.getApplication()).getMembers();
		// The flag is set before the sync starts, so if the callback's updateUI still finds no
		// members it does not sync again.
		if ((friends == null || friends.isEmpty()) && !syncRequested && AccessToken.getCurrentAccessToken() != null
				&& getCurrentUser() != null) {
			syncRequested = true;
			FacebookHelper.syncFriends(parentActivity, new Runnable() {
				@Override
				public void run() {
					// The sync may finish after the fragment is detached; then nothing is redrawn.
					if (isAdded()) {
						updateUI();
					}
				}
			});
		}

		// The adapter sorts the list it gets, so it works on a copy of App's list.
		ArrayList<User> shown = new ArrayList<User>();
		if (friends != null) {
			shown.addAll(friends);
		}
		// The old adapter's selection seeds the new one, so picks survive the rebuild after a sync
		// or a resume.
		if (adapter != null) {
			selected = adapter.getSelectedUsers();
		}
		adapter = new UserAdapter(parentActivity, shown, selected);
		adapter.setSelectionListener(new UserSelectionListener() {
			@Override
			public void onUserSelectionChanged(int countSelected) {
				updateSelectAllButton();
			}
		});
		list.setAdapter(adapter);
		// The new adapter is given the full list, so the current search text is applied again to
		// match the search box.
		if (searchText.getText().length() > 0) {
			adapter.filterUsers(searchText.getText().toString());
		}
		emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		updateSelectAllButton();
	}

	/**
	 * Same rule as elsewhere: unselect_all only when the list has rows and every row is selected;
	 * before onCreateView the button is null.
	 */
	final void updateSelectAllButton() {
		boolean allSelected = adapter != null && adapter.getCount() > 0
				&& adapter.getSelectedUsers().size() >= adapter.getCount();
		selectAllBtn.setText(allSelected ? R.string.unselect_all : R.string.select_all);
	}

	public void setShowJoinPanel(boolean showJoinPanel) {
		this.showJoinPanel = showJoinPanel;
	}

	public void setUsersSelectedListener(InviteFriendsFragment.UsersSelectedListener listener) {
		this.usersSelectedListener = listener;
	}
}
