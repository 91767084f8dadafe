/*
 * Lists the phone's email contacts, sorted by display name without regard to case, in a
 * ContactPickerAdapter built over a content-resolver cursor, and returns the picked users on Done.
 * The cursor is queried in onCreateView and closed in onDestroyView, so each new view runs a fresh
 * query. The adapter's selection callback keeps the select-all label in step with the picks. Done
 * closes the screen before calling the listener and passes null for the registered-users list.
 */
package com.pelvafen.app.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pelvafen.app.adapters.ContactPickerAdapter;
import com.pelvafen.app.adapters.SelectionListener;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts with an email address from the phone's address book. Done hands the picked users
 * (service "mobile", email set) and their emails to the listener and closes the screen.
 */
public class AddressBookFragment extends BaseFragment {

	/**
	 * The query asks only for these columns: the row id, the display name, the email address and
	 * the photo id.
	 */
	private static final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Email._ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Email.DATA,
			ContactsContract.CommonDataKinds.Email.PHOTO_ID };

	/**
	 * Users picked before the screen opened; getInstance copies the caller's list into this one,
	 * and the adapter starts from it.
	 */
	private ArrayList<User> selected = new ArrayList<User>();
	private boolean showJoinPanel = true;
	private InviteFriendsFragment.UsersSelectedListener usersSelectedListener;

	private ContactPickerAdapter adapter;
	private Cursor cursor;
	private Button selectAllBtn;

	public static AddressBookFragment getInstance(List<User> selected) {
		AddressBookFragment fragment = new AddressBookFragment();
		if (selected != null) {
			fragment.selected.addAll(selected);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contacts_picker, container, false);
		initTitlePanel(view, getStringFromActivityContext(R.string.invite_by_email));
		initBackBtn(view);

		ListView list = findById(view, R.id.contacts_picker_list);
		View emptyText = findById(view, R.id.contacts_picker_empty_text);
		selectAllBtn = findById(view, R.id.contacts_picker_select_all_btn);
		Button doneBtn = findById(view, R.id.contacts_picker_done_btn);

		// A failed query is logged and treated like having no cursor, so the screen shows the
		// empty text instead of failing.
		try {
			cursor = parentActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					PROJECTION, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
		} catch (Exception e) {
			Logger.logException(e);
			cursor = null;
		}

		// Without a cursor no adapter is made; the button handlers check for that, and Done then
		// hands on empty lists.
		if (cursor != null) {
			adapter = new ContactPickerAdapter(parentActivity, cursor, selected);
			adapter.setSelectionListener(new SelectionListener() {
				@Override
				public void onUserSelectionChanged(int selectedNum) {
					updateSelectAllButton();
				}
			});
			list.setFastScrollEnabled(true);
			list.setAdapter(adapter);
		}
		// The empty text shows both when the query failed and when it found no rows.
		emptyText.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

		((View) findById(view, R.id.contacts_picker_join_panel)).setVisibility(showJoinPanel ? View.VISIBLE : View.GONE);
		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter == null) {
					return;
				}
				// With 3 of 10 rows selected the tap calls reloadSelection; with all 10 selected
				// it passes null to setSelectedUsers.
				if (adapter.getSelectedUsers().size() < adapter.getCount()) {
					adapter.reloadSelection();
				} else {
					adapter.setSelectedUsers(null);
				}
			}
		});
		updateSelectAllButton();

		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emails follow the users' order, one entry per user.
				ArrayList<User> users = adapter != null ? adapter.getSelectedUsers() : new ArrayList<User>();
				ArrayList<String> emails = new ArrayList<String>();
				for (User user : users) {
					emails.add(user.email);
				}
				closeFragment();
				if (usersSelectedListener != null) {
					usersSelectedListener.onUsersSelected(users, null, emails);
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * The label reads unselect_all only when there are rows and the selected count reaches the row
	 * count, so a missing or empty adapter always shows select_all.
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
