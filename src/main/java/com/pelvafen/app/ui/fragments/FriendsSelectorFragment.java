/*
 * Shows a copy of the caller's users in a UserAdapter with the given users preselected, a search
 * filter, a select-all toggle and a Done button that returns the selection. The title, includeSelf
 * and showJoinPanel are read in onCreateView, so their setters have to run before the view is
 * made. The adapter is always created here, so the handlers use it without null checks.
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

import com.pelvafen.app.adapters.UserAdapter;
import com.pelvafen.app.adapters.UserSelectionListener;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;

/**
 * Picks some of the given users with check boxes; Done hands the checked ones to the listener and
 * closes the screen.
 */
public class FriendsSelectorFragment extends BaseFragment {

	public interface OnFriendsSelectedListener {
		void OnFriendsSelected(ArrayList<User> selectedUsers);
	}

	/**
	 * Set only by the two-argument constructor; the no-argument one leaves these null, which gives
	 * an empty list with nothing preselected.
	 */
	private ArrayList<User> users;
	private ArrayList<User> preselected;
	private String title;
	private boolean includeSelf = false;
	private boolean showJoinPanel = true;
	private OnFriendsSelectedListener onFriendsSelectedListener;

	private UserAdapter adapter;
	private Button selectAllBtn;

	public FriendsSelectorFragment() {
	}

	public FriendsSelectorFragment(ArrayList<User> users, ArrayList<User> preselected) {
		this.users = users;
		this.preselected = preselected;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friends_selector, container, false);
		// A null title falls back to the invite_friends string.
		initTitlePanel(view, title != null ? title : getStringFromActivityContext(R.string.invite_friends));
		initBackBtn(view);

		// The adapter sorts the list it gets, so it works on a copy of the caller's users.
		ArrayList<User> shown = new ArrayList<User>();
		if (users != null) {
			shown.addAll(users);
		}
		adapter = new UserAdapter(parentActivity, shown, preselected);
		adapter.setIncludeSelf(includeSelf);

		ListView list = findById(view, R.id.friends_selector_list);
		list.setFastScrollEnabled(true);
		list.setAdapter(adapter);

		EditText searchText = findById(view, R.id.friends_selector_search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refilters the list.
				adapter.filterUsers(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		View joinPanel = findById(view, R.id.friends_selector_join_panel);
		joinPanel.setVisibility(showJoinPanel ? View.VISIBLE : View.GONE);
		selectAllBtn = findById(view, R.id.friends_selector_select_all_btn);
		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 2 of 6 rows selected, the tap selects all 6 rows the adapter reports; with
				// all 6 selected it passes null instead.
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
		adapter.setSelectionListener(new UserSelectionListener() {
			@Override
			public void onUserSelectionChanged(int countSelected) {
				updateSelectAllButton();
			}
		});
		// Sets the label from the preselected users right away, so it is right before the first
		// change.
		updateSelectAllButton();

		Button doneBtn = findById(view, R.id.friends_selector_done_btn);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is read before the screen is closed and then handed to the
				// listener.
				ArrayList<User> selected = adapter.getSelectedUsers();
				closeFragment();
				if (onFriendsSelectedListener != null) {
					onFriendsSelectedListener.OnFriendsSelected(selected);
				}
			}
		});
		return view;
	}

	final void updateSelectAllButton() {
		// Unselect_all shows only when there are rows and the selected count reaches the row
		// count; an empty list shows select_all.
		boolean allSelected = adapter.getCount() > 0 && adapter.getSelectedUsers().size() >= adapter.getCount();
		selectAllBtn.setText(allSelected ? R.string.unselect_all : R.string.select_all);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIncludeSelf(boolean includeSelf) {
		this.includeSelf = includeSelf;
	}

	public void setShowJoinPanel(boolean showJoinPanel) {
		this.showJoinPanel = showJoinPanel;
	}

	public void setOnFriendsSelectedListener(OnFriendsSelectedListener listener) {
		this.onFriendsSelectedListener = listener;
	}
}
