/*
 * Lets the user collect people to invite into a club, then mails them a club invitation. The
 * chosen users live in a static list. That list is seeded from the arguments or saved state only
 * when it is null. It grows with users picked from search results in a friends selector.
 * updatedListAdapter draws it into a LinearLayout. onResume loads the club in the background, and
 * the send button mails the adapter's users, naming the loaded club or a bare Club that carries
 * only the id. After a successful send, or in onDestroy, the static list is reset to null.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.adapters.ExcludedUsersAdapter;
import com.pelvafen.app.adapters.UsersListChangedListener;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class ClubSocialInviteFragment extends BaseFragment{
	private static final String LIST_USERS = "LIST_USERS";
	private static final String SELECTED_USERS = "SELECTED_USERS";
	private static final String TARGET_CLUB_ID = "TARGET_CLUB_ID";
	/**
	 * Static, so the selection outlives a single instance and is shared by all of them; a
	 * successful send and onDestroy reset it to null.
	 */
	static ArrayList<User> selectedUsers = null;

	public interface OnFriendsSelectedListener {
		public void OnFriendsSelected(ArrayList<User> emailContacts);
	}
	
	private Handler handler;
	private View view;
	
	LayoutInflater layoutInflater;
	LinearLayout usersListView;

	private Button select_all;
	private Button send_invites;
	private Button invite_new_users;
	private View black_panel;
	
	private ImageView search_cancel;
	EditText friendSearch;
	
	private TextView total_contacts;
	
	Club parentClub = null;
	ExcludedUsersAdapter localUsersAdapter = null;
	/**
	 * Club to invite into; a value of zero or below keeps onResume from loading any club.
	 */
	int targetClubId;
	
	private int numberUsersSelected = 0;
	private String buttonTitle = "Invite";
	private boolean isIncludeSelf = false;
	private boolean isShowJoinPanel = false;
	private boolean isSelectAllMode = false;
	
	private String title = null;
	
	/**
	 * LIST_USERS is stored alongside the other values, but onCreateView reads back only
	 * SELECTED_USERS and TARGET_CLUB_ID.
	 */
	public static ClubSocialInviteFragment getInstance(final ArrayList<User> emailContacts, final ArrayList<User> selectedUsers, int targetClubId) {
		ClubSocialInviteFragment fragment = new ClubSocialInviteFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(LIST_USERS, emailContacts);
		bundle.putSerializable(SELECTED_USERS, selectedUsers);
		bundle.putInt(TARGET_CLUB_ID, targetClubId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		if(args != null) {
			// Arguments fill the selection only when the static list is null, so a list kept from
			// an earlier instance takes precedence.
			if(selectedUsers == null) {
				selectedUsers = (ArrayList<User>) args.getSerializable(SELECTED_USERS);
			}
			targetClubId = args.getInt(TARGET_CLUB_ID);
		}
		
		// Saved state is read after the arguments, so its club id replaces theirs, while its list
		// is used only if the arguments supplied none.
		if(savedInstanceState != null) {
			if(selectedUsers == null) {
				selectedUsers = (ArrayList<User>) savedInstanceState.getSerializable(SELECTED_USERS);
			}
			targetClubId = savedInstanceState.getInt(TARGET_CLUB_ID);
		}
		
		// Used by updatedListAdapter to inflate the divider placed after each row.
		layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Created here on the UI thread; updatedListAdapter posts through it, so this must run
		// before any redraw is requested.
		handler = new Handler();
		view  = inflater.inflate(R.layout.social_club_invite_friends, container, false);
		
		usersListView = (LinearLayout) findById(view,R.id.contact_list);
		
		send_invites = (Button) findById(view,R.id.send_email_invites);
		invite_new_users = (Button) findById(view,R.id.invite_new_users);
		
		black_panel = (View) findById(view,R.id.black_panel);
		
		search_cancel = (ImageView) findById(view,R.id.search_cancel);
		search_cancel.setOnClickListener(cancelSearchButtonClickListener);
		friendSearch = (EditText) findById(view, R.id.search_field);
		friendSearch.setOnEditorActionListener(searchOnActionListener);
		
		total_contacts =  (TextView) findById(view,R.id.total_contacts);
		
		initTopBarTitle(view,"Add Club Members");
		
		getSubmitBtn(view).setText(R.string.skip_label);
		getSubmitBtn(view).setVisibility(View.VISIBLE);
		// Leaves without sending: stepBackFragment runs first, then the back stack is popped and
		// the club screen is opened by id.
		getSubmitBtn(view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stepBackFragment();
				ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
				ScreenNavigator.showSocialClubById((FragmentActivity) parentActivity, targetClubId);
			}
		});
		
		send_invites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The adapter exists only after updatedListAdapter has run, so a missing adapter
				// and an empty one both mean nothing to send.
				if(localUsersAdapter == null  || (localUsersAdapter.getUsers() == null || localUsersAdapter.getUsers().size() < 1))
					showToast("No Users Selected");
				else {
					// The mail names the club that LoadClubTask loaded; until then only its id is known.
					Club club = parentClub;
					if (club == null) {
						club = new Club();
						club.id = targetClubId;
					}
					sendInvitesToLocalUsers(localUsersAdapter.getUsers(), club);
				}
			}
		});
		
		invite_new_users.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs LoadClubTask to have filled parentClub; until then only a toast is shown.
				if(parentClub != null)
					ScreenNavigator.showInviteFriendsSelector(parentActivity, parentClub, new InviteFriendsSelectorFragment.OnFriendsSelectedListener() {
						@Override
						public void OnFriendsSelected(ArrayList<User> emailContacts) {
								
						}
					});
				else
					showToast("Club not loaded");
			}
		});
		
		// At creation the list is drawn only when it holds at least one user.
		if(selectedUsers != null && selectedUsers.size() > 0)
			updatedListAdapter();
		
		return view;
	}
	
	/**
	 * Posts to the handler, so callers such as adapter callbacks never draw mid-event. Each run
	 * builds a new adapter over the static list and wires its change listener back to this method,
	 * so any adapter change redraws every row. With three users the layout ends up with six
	 * children, each row followed by its divider.
	 */
	final void updatedListAdapter() {
		
			handler.post(new Runnable() {
				@Override
				public void run() {
					localUsersAdapter = new ExcludedUsersAdapter(parentActivity,selectedUsers);
					localUsersAdapter.setListener(new UsersListChangedListener() {
						
						@Override
						public void OnUsersListChanged() {
							updatedListAdapter();
						}
					});
					
					usersListView.removeAllViews();
					for (int i = 0; i < localUsersAdapter.getCount(); i++) {
						// Draw user item
						View row = localUsersAdapter.getView(i, null, null);
						
						// Draw user item divider
						View divider = layoutInflater.inflate(R.layout.contests_divider, null);
						
						usersListView.addView(row);
						usersListView.addView(divider);
					}
				}
			});
	}
	
	private void updateSelectAllButton(int visibility) {
		// VISIBLE turns on select-all mode, which labels the button "select all"; any other
		// visibility labels it "unselect all".
		isSelectAllMode = (visibility == View.VISIBLE)?true:false;
		updateSelectAllLabel();
	}
	
	private void updateSelectAllLabel() {
		if(isSelectAllMode)
			select_all.setText(getString(R.string.select_all));
		else
			select_all.setText(getString(R.string.unselect_all));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads the club at most until one is held: skipped once parentClub is set or when the id
		// is not positive, and retried on a later resume if an earlier load left it null.
		if(targetClubId > 0 && parentClub == null) 
			new LoadClubTask().execute();
		
	}	
	
	@Override
	public void onDestroy() {
		// Clearing the shared list makes the next instance take its selection from its arguments
		// or saved state.
		selectedUsers = null;
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreateView only when the static list is null at that moment.
		outState.putSerializable(SELECTED_USERS, selectedUsers);
		outState.putInt(TARGET_CLUB_ID, targetClubId);
	}
	
	protected void hideKeyboard() {
		// Does nothing before onCreateView has found the search field.
		if (friendSearch != null) {
			InputMethodManager inputMan = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMan.hideSoftInputFromWindow(friendSearch.getWindowToken(), 0);
			inputMan.hideSoftInputFromInputMethod(friendSearch.getWindowToken(), 0);
		}
	}
	
	public String getButtonTitle() {
		return buttonTitle;
	}

	public void setButtonTitle(String buttonTitle) {
		this.buttonTitle = buttonTitle;
	}

	public boolean isShowJoinPanel() {
		return isShowJoinPanel;
	}

	public void setShowJoinPanel(boolean isShowJoinPanel) {
		this.isShowJoinPanel = isShowJoinPanel;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Merges by user id and creates the list if needed. Because each added user is checked against
	 * the growing list, duplicates inside the input are dropped too. With ids {1,2} selected,
	 * input {2,3,3} gives {1,2,3}. A null input leaves an empty or unchanged list.
	 */
	final void addUsers(ArrayList<User> users) { 
		if(selectedUsers == null)
			selectedUsers = new ArrayList<User>();
		if(users != null) {
			for(User user : users) {
				if(!isUserAlreadyAdded(user)) {
					selectedUsers.add(user);
				}
			}
		}
	}
	
	private boolean isUserAlreadyAdded(User user) { 
		if(selectedUsers != null) {
			if(user != null) {
				for(User usr : selectedUsers) {
					// Users count as the same when their id fields match, whatever the object.
					if(usr.id == user.id)
						return true;
				}
			}
		}
		return false;
	}
	
	final void sendInvitesToLocalUsers(ArrayList<User> users, Club club) {
		// Does nothing for a null or empty list or a null club. Otherwise the mail body is built
		// from the club and converted to HTML before the task sends it.
		if(users != null && users.size() > 0 && club != null) {
			String emailBody = InviteViaMailFragment.buildEmailBody(parentActivity, club);
			new SendFriendsInvitesTask(parentActivity, users, club,
					InviteViaMailFragment.editTextToHtml(emailBody)).execute();
		}
	}
	
	/**
	 * Runs the club request off the UI thread and writes parentClub directly. Any exception is
	 * logged and returned, but onPostExecute only closes the dialog, so a failed load just leaves
	 * parentClub null.
	 */
	public class LoadClubTask extends AsyncTask<Void,Void,String> {
		
		private String error = null;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(parentActivity.getString(R.string.loading));
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Repeats the onResume guard, so a task started without a valid id returns null at
			// once.
			if (targetClubId > 0) {
				try {
					//Retrieving access token
					String accessToken = APIServicesHelper
							.getAccessToken(parentActivity);
					
					//Retrieving club data
					parentClub = APIServicesHelper.getClub(parentActivity, targetClubId, accessToken);
					
				} catch (Exception exception) {
					Logger.logException(exception);
					error = exception.getMessage();
				}
				
			}
			return error;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			closeProgressDialog();
		}
	}
	
	/**
	 * Searches users by text. When there are results, it opens a friends selector that excludes
	 * the current user, then merges the picked users into the selection and redraws the list.
	 */
	class SearchUsersTask extends AsyncTask<Void, Void, String> {

		private String searchString;
		private ArrayList<User> searchedUsersList;

		SearchUsersTask(String searchString) {
			this.searchString = searchString;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.loading));
		}

		@Override
		protected String doInBackground(Void... params) {
			String error = null;
			try {
				// Retrieving access token
				String accessToken = APIServicesHelper
						.getAccessToken(parentActivity);

				// Search users
				searchedUsersList = APIServicesHelper.searchUsers(parentActivity, accessToken, searchString);
				
			} catch (APIError exception) {
				Logger.logException(exception);
				error = exception.getMessage();
			}
			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			closeProgressDialog();
			// On an error the list is null, so the "no users found" toast follows the error toast.
			if(error != null) {
				showToast(error);
			}
			if(searchedUsersList != null && searchedUsersList.size() > 0) {
				FriendsSelectorFragment fragment = ScreenNavigator.showFriendsSelector(parentActivity, searchedUsersList,null);
				fragment.setIncludeSelf(false);
				fragment.setOnFriendsSelectedListener(new FriendsSelectorFragment.OnFriendsSelectedListener() {
					@Override
					public void OnFriendsSelected(ArrayList<User> emailContacts) {
						addUsers(emailContacts);
						updatedListAdapter();
					}
				});
			}
			else {
				showToast(parentActivity.getString(R.string.no_users_found));
			}
		}
	}
	
	/**
	 * Search, done and next all start a search with the field's current text. Returning false lets
	 * the editor's own handling of the action run as well.
	 */
	private final TextView.OnEditorActionListener searchOnActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NEXT) {
				
				new SearchUsersTask(friendSearch.getText().toString()).execute();
				hideKeyboard();
			}
			return false;
		}
	};
	
	private final View.OnClickListener cancelSearchButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The field is cleared only once an adapter exists; the selected users are not
			// touched.
			if (localUsersAdapter != null) {
				friendSearch.setText("");
			}
		}
	};
	
	/**
	 * Sends the invitation mail for the given users to the club's id, which is narrowed to int. On
	 * success it clears the shared selection and replaces this screen with the club screen.
	 */
	public class SendFriendsInvitesTask extends AsyncTask<Void, Void, String> {
		private Activity targetScreen;
		private ArrayList<User> localUserList;
		private Club club;
		private String msg;

		public SendFriendsInvitesTask(Activity targetScreen,
				ArrayList localUserList, Club club, String msg) {
			this.targetScreen = targetScreen;
			this.localUserList = localUserList;
			this.club = club;
			this.msg = msg;

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getStringFromActivityContext(R.string.sending));
		}

		@Override
		protected String doInBackground(Void... params) {
			String error = null;
			try {
				// Retrieving access token
				String accessToken = APIServicesHelper.getAccessToken(parentActivity);

				// Send user invites
				APIServicesHelper.inviteFriendsIntoClub(targetScreen, localUserList, (int)club.id, msg, accessToken);
			} catch (APIError exception) {
				Logger.logException(exception);
				error = exception.getMessage();
			}
			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			closeProgressDialog();
			if (error != null) {
				showToast(error);
			}
			// Navigation happens only when a non-empty list was sent without error. After a failed
			// send the error is shown and the selection and the screen stay in place.
			if (error == null && localUserList != null && localUserList.size() > 0) {
				// Clearing the shared list keeps a later invite screen from reusing the users just
				// invited.
				selectedUsers = null;
				showToast("Done");
				ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
				ScreenNavigator.showSocialClubById((FragmentActivity)parentActivity, (int)club.id);
			}
		}
	}
	
}
