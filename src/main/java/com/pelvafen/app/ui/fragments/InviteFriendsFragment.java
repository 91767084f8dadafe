/*
 * Lets the user invite people to a club, or to a game or event and so to its parent club, through
 * the address book, email, local friends, an SMS contact pick or Facebook. onCreateView reads the
 * club or activity from the arguments, then from saved state, builds the club spinner and wires
 * each button. The field currentClub is shared: the spinner listener writes it, while the click
 * handlers, getSMSMessageText and SendFriendsInvitesTask read it. A successful Facebook login
 * syncs friends and opens a friends list, and the friends chosen there are sent to the invite API
 * by SendFriendsInvitesTask.
 */
package com.pelvafen.app.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pelvafen.app.social.facebook.FacebookHelper;
import com.pelvafen.app.model.Activity;
import com.pelvafen.app.model.Event;
import com.pelvafen.app.model.game.Game;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.FacebookFriendsSelector;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsFragment extends BaseFragment {

	/**
	 * The same keys are used for the factory arguments and for saved state, so onCreateView can
	 * read the club and activity the same way from either bundle.
	 */
	private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
	private static final String PARENT_GAME_KEY = "PARENT_GAME_KEY";
	
	private LinearLayout club_invite_panel;
	private Button inviteFromAddressBookBtn;
	private Button inviteLocalFriendsBtn;
	private Button inviteByEmailFriendsBtn;
	private Button inviteBySmsText;
	private Button inviteFromFacebookBtn;
	private Spinner clubsDropDown;
	
	private ArrayAdapter<String> spinnerClubAdapter;
	
	/**
	 * When non-null, the spinner shows only this club and is disabled, so invitations cannot be
	 * sent to a different club.
	 */
	private Club initialClub = null;
	private List<Club> userClubsList;
	/**
	 * Read only inside onCreateView, so setShowLocalFriendsInvite must be called before the view
	 * is created to have any effect.
	 */
	private boolean isShowLocalFriendsInvite = true;
	
	// Invite via facebook
	private FBFriendsListFragment fbFriendsFragment;	
	private LoginButton signInWithFacebookBtn;
	private CallbackManager callbackManager;
	/**
	 * The club invitations target; an id above zero marks a real club, while unselectedClub (id
	 * -1) is the placeholder first entry in the spinner.
	 */
	Club currentClub;
	Club unselectedClub;
	/**
	 * When set, its parentClub replaces currentClub, and SendFriendsInvitesTask sends game or
	 * event invitations instead of club invitations.
	 */
	Activity currentGame;
	List<Club> clubsList;
	static final Uri CONTACTS_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	/**
	 * Request code that onActivityResult matches to handle the result of the phone contact picker.
	 */
	private static final int PICK_CONTACT = 125;
	AddressBookFragment addressBookFragment;
	
	/**
	 * Implemented by callers of the address book and Facebook friends screens; each screen reports
	 * the users picked, the registered Facebook users and the Facebook ids.
	 */
	public interface UsersSelectedListener {
		public void onUsersSelected(ArrayList<User> userList, ArrayList<User> registeredFacebookUsers, ArrayList<String> fbIdList);
	}
	
	private UsersSelectedListener usersSelectedListener;	

	
	/**
	 * Builds an instance for inviting people to a club; the club travels in the arguments under
	 * PARENT_CLUB_KEY.
	 */
	public static InviteFriendsFragment getInstance(Club currentClub) {
		InviteFriendsFragment instance = new InviteFriendsFragment();
		Bundle bundle = new Bundle();			
		bundle.putSerializable(PARENT_CLUB_KEY, currentClub);	
		instance.setArguments(bundle);
		return instance;		
	}	
	
	/**
	 * Builds an instance for inviting people to a game or event; onCreateView takes the club from
	 * the activity's parentClub.
	 */
	public static InviteFriendsFragment getInstance(Activity currentGame) {
		InviteFriendsFragment instance = new InviteFriendsFragment();
		Bundle bundle = new Bundle();			
		bundle.putSerializable(PARENT_GAME_KEY, currentGame);	
		instance.setArguments(bundle);
		return instance;		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// Retrieve current club
		Bundle args = getArguments();
		// Arguments are read first. For example, getInstance(game) whose parentClub has id 7 sets
		// currentClub and initialClub to that club, so the spinner is locked to it.
		if (args != null) {
			currentClub = (Club)args.getSerializable(PARENT_CLUB_KEY);
			currentGame = (Activity)args.getSerializable(PARENT_GAME_KEY);
			if (currentGame != null) {
				currentClub = currentGame.parentClub; 
			}
			initialClub = currentClub;
		}
		
		// Retrieve current club (saved state)
		if (savedInstanceState != null) {
			currentClub = (Club)savedInstanceState.getSerializable(PARENT_CLUB_KEY);
			currentGame = (Activity)savedInstanceState.getSerializable(PARENT_GAME_KEY);
			if (currentGame != null) {
				currentClub = currentGame.parentClub; 
			}
			initialClub = (currentClub != null && currentClub.id > 0) ? currentClub : null;
		}		
		
		// Created before the LoginButton and LoginManager registrations that need it;
		// onActivityResult forwards results to it.
		callbackManager = CallbackManager.Factory.create();
		
		final View view = inflater.inflate(R.layout.invite_friend, container, false);
		if (currentGame == null) {
			this.initTopBarTitle(view, getStringFromActivityContext(R.string.invite_friend));	
		} else {
			this.initTopBarTitle(view, getStringFromActivityContext(R.string.games_invite_label));
		}

		userClubsList = ((App)parentActivity.getApplication()).getClubs();	
		
		club_invite_panel = (LinearLayout)findById(view, R.id.club_invite_panel);
		
		inviteFromAddressBookBtn = (Button)findById(view, R.id.address_book_btn);
		inviteByEmailFriendsBtn = (Button)findById(view, R.id.invite_by_email_btn);
		inviteLocalFriendsBtn = (Button)findById(view, R.id.invite_local_friends_btn);
		inviteBySmsText = (Button)findById(view, R.id.invite_by_sms_text);
		inviteFromFacebookBtn = (Button)findById(view, R.id.invite_from_facebook);
		
		signInWithFacebookBtn = (LoginButton)findById(view, R.id.sign_in_with_facebook);
		signInWithFacebookBtn.setFragment(this);
		signInWithFacebookBtn.registerCallback(callbackManager, fbStatusCallback);
		LoginManager.getInstance().registerCallback(callbackManager, fbStatusCallback);
		
		clubsDropDown = (Spinner)findById(view, R.id.clubs_list);
		
		// Placeholder whose id of -1 fails every button's id > 0 check, so the user has to pick a
		// real club before inviting.
		unselectedClub = new Club(-1);
		if (userClubsList != null && userClubsList.size() > 0) {
			club_invite_panel.setVisibility(View.VISIBLE);
			
			clubsList = new ArrayList<Club>();
			
			// Without an initial club the spinner lists the placeholder followed by every user
			// club, e.g. clubs A and B give [placeholder, A, B]. With an initial club it holds
			// that club alone.
			if (initialClub == null) {
				clubsList.add(unselectedClub);
				clubsList.addAll(userClubsList);
				clubsDropDown.setEnabled(true);
			} else {
				clubsList.add(currentClub);
				clubsDropDown.setEnabled(false);	
			}
			
			// The names array is built from clubsList in the same order, so a spinner position is
			// also an index into clubsList.
			String[] clubsNames = AppUtils.clubNames(clubsList);
			spinnerClubAdapter = new ArrayAdapter<String>(parentActivity,
						android.R.layout.simple_spinner_item, clubsNames);
			spinnerClubAdapter
					.setDropDownViewResource(R.layout.spinner_dropdown_item);
			clubsDropDown.setAdapter(spinnerClubAdapter);
			clubsDropDown
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View itemView, int pos, long id) {
							// Position 0 in the unlocked spinner selects the placeholder, which
							// the buttons refuse.
							currentClub = clubsList.get(pos);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							currentClub = unselectedClub;
						}
					});
		} else {
			// With no clubs the panel is hidden and currentClub stays as read from the arguments,
			// so the buttons act only when a club came with the fragment.
			club_invite_panel.setVisibility(View.GONE);
		}
				
			
		inviteFromAddressBookBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the address book; the selected users' emails are joined with commas and
				// handed to the club mail screen along with currentClub.
				if (currentClub != null && currentClub.id > 0) {
					addressBookFragment = ScreenNavigator.showAddressBook(parentActivity, (List<User>)null);
					addressBookFragment.setUsersSelectedListener(new UsersSelectedListener() {
						
						@Override
						public void onUsersSelected(ArrayList<User> userList, ArrayList<User> registeredFacebookUsers, ArrayList<String> fbIdList) {
							if (userList != null && userList.size() > 0) {
								String addrList = usersListToEmailLineString(userList, ",");
								ScreenNavigator.showInviteViaMailForClub(parentActivity, currentClub, addrList);
							} else {
								showToast("Nobody was selected");
							}	
						}
					});
				} else {
					showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);	
				}				
			}
		});
		
		inviteByEmailFriendsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentClub != null && currentClub.id > 0) {
					// START THE INVITE EMAIL VIEW
					ScreenNavigator.showInviteViaMailForClub(parentActivity, currentClub, null);
				} else {
					showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);	
				}
				
			}
		});
		
		// Visibility follows the flag's value at view creation time.
		if (isShowLocalFriendsInvite) {
			inviteLocalFriendsBtn.setVisibility(View.VISIBLE);
		} else {
			inviteLocalFriendsBtn.setVisibility(View.GONE);
		}
		inviteLocalFriendsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentClub != null && currentClub.id > 0) {
					// START THE INVITE SELECTION PANEL
					ScreenNavigator.showLocalFriends(parentActivity, currentGame, currentClub, null);					
				} else {
					showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);	
				}				
			}
			
		});
		
		inviteBySmsText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentClub != null && currentClub.id > 0) {
					// Starts the system contact picker limited to phone entries; the picked
					// contact comes back through onActivityResult under PICK_CONTACT.
					Intent contactPickerIntent = 
							new Intent(Intent.ACTION_PICK,CONTACTS_URI);
					contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
					startActivityForResult(contactPickerIntent, PICK_CONTACT); 
				} else {
					showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);	
				}
				
			}
		});
		
		inviteFromFacebookBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button is visible only when refreshFacebookButton found cached members, so
				// friends can be listed without logging in again.
				if (currentClub != null && currentClub.id > 0) {
					showFBUsersList();
				} else {					
					showToast(parentActivity.getString(R.string.select_club_to_invite), Toast.LENGTH_SHORT);
				}				
			}
		});
		
		initBackBtn(view);
		
		// Picks between the direct Facebook invite button and the login button before the view is
		// shown.
		refreshFacebookButton();

		return view;
	}
	
	private static final int FRIENDS_SELCTOR_ACTIVITY = 87;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Forwarding lets a LoginButton login result reach fbStatusCallback; it runs for every
	    // request code, before the contact picker check.
	    callbackManager.onActivityResult(requestCode, resultCode, intent);	    
	    if (requestCode == PICK_CONTACT && resultCode == android.app.Activity.RESULT_OK)
	    {
	        String phoneNumber = "";
	        List<String> allNumbers = new ArrayList<String>();
	        int phoneIdx = 0;
	        Cursor cursor = null;
	        try {
	            Uri result = intent.getData();
	            if (result != null) {
	            	// Queries the picked phone row; the Phone.DATA column read below holds the
	            	// number.
	            	cursor = parentActivity.getContentResolver().query(result, null, null, null, null);
	            } else {
	            	// get the contact id from the Uri
	            	String id = result.getLastPathSegment();
	            	// query the phone numbers of that contact
	            	cursor = parentActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	            			ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", 
	            			new String[] { id }, null);
	            }

	            phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
	            
	            // Walks every returned row and collects each number in order.
	            if (cursor.moveToFirst()) {
	                while (cursor.isAfterLast() == false) {
	                    phoneNumber = cursor.getString(phoneIdx);
	                    allNumbers.add(phoneNumber);
	                    cursor.moveToNext();
	                }
	            }
	        } catch (Exception e) {
	        } finally {
	            if (cursor != null) {
	            	cursor.close();
	            }
	           
	            // Built in the finally block, so the number choice and SMS steps run even when the
	            // query throws.
	            final CharSequence[] items = allNumbers.toArray(new String[allNumbers.size()]);
	            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
	            builder.setTitle("Choose a number");
	            builder.setItems(items, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	String selectedNumber = items[item].toString();
	                    selectedNumber = selectedNumber.replace("-", "");
	                    // Send SMS Message
	                    AppUtils.sendSms(parentActivity, getSMSMessageText(), selectedNumber);
	                }
	            });
	            AlertDialog alert = builder.create();
	            // With more than one number the user chooses from the dialog; otherwise the last
	            // number read is used directly. Either way dashes are removed before sending, so
	            // "555-123-4567" becomes "5551234567".
	            if(allNumbers.size() > 1) {
	                alert.show();
	            } else {
	                String selectedNumber = phoneNumber.toString();
	                selectedNumber = selectedNumber.replace("-", "");
	                // Send SMS Message
	                AppUtils.sendSms(parentActivity, getSMSMessageText(), selectedNumber);
	            }
	            
	            if(phoneNumber.length() == 0) {
	            }			           
	        }
	    }
	}
	
	/**
	 * Builds the invitation text from the current user's full name, currentClub.name and two store
	 * links on separate lines. It reads currentClub directly, so it relies on the SMS button's id
	 * > 0 check having passed.
	 */
	final String getSMSMessageText() {
		StringBuilder smsMsgBuilder = new StringBuilder();
		smsMsgBuilder.append(getCurrentUser().getFullName());
		smsMsgBuilder.append(" invited You into Sunset Grill club: ");
		smsMsgBuilder.append(currentClub.name);
		smsMsgBuilder.append(".");
		smsMsgBuilder.append("\n");
		smsMsgBuilder.append("You can download application for Android:");
		smsMsgBuilder.append("\n");
		smsMsgBuilder.append("https://play.google.com/store/apps/details?id=com.example.sunsetgrill");
		smsMsgBuilder.append("\n");
		smsMsgBuilder.append("and iOS:");
		smsMsgBuilder.append("\n");
		smsMsgBuilder.append("https://itunes.apple.com/us/app/sunset-grill/id000000000");
		return smsMsgBuilder.toString();
	}
	
	/**
	 * Opens the native friend picker activity with FRIENDS_SELCTOR_ACTIVITY as the request code.
	 */
	private void showFBUsersListSelectorNative() {
    	Intent fbIntent = new Intent(getActivity(), FacebookFriendsSelector.class);
    	FacebookFriendsSelector.putPickerExtras(fbIntent, null, true, true);
    	startActivityForResult(fbIntent, FRIENDS_SELCTOR_ACTIVITY);
	}
	
	/**
	 * Handed to FacebookHelper.syncFriends so the friends list opens once the sync has completed.
	 */
	final Runnable onFriendsLoadedAction = new Runnable() {
		
		@Override
		public void run() {
			showFBUsersList();
		}
	}; 
	
	/**
	 * With a non-empty selection, an app message is shared with the selected Facebook ids first.
	 * Only when that completes does SendFriendsInvitesTask run with an empty message and the
	 * selected users. An empty or null selection just shows a toast.
	 */
	final void showFBUsersList() {
		fbFriendsFragment = ScreenNavigator.showFacebookFriends(parentActivity, (List<User>)null);
		fbFriendsFragment.setUsersSelectedListener(new UsersSelectedListener() {
			
			@Override
			public void onUsersSelected(final ArrayList<User> userList, ArrayList<User> registeredFacebookUsers, ArrayList<String> fbIdList) {
				if (userList != null && userList.size() > 0) {
					FacebookHelper.shareWithFriends(parentActivity, getStringFromActivityContext(R.string.facebook_share_app_message), fbIdList, new Runnable() {
						
						@Override
						public void run() {
							new SendFriendsInvitesTask(InviteFriendsFragment.this, "", userList).execute();	
						}
					});
					
				} else {
					showToast("Nobody was selected");
				}		
			}
		});				
	}
	
	/**
	 * A successful login starts a friends sync that ends in showFBUsersList. A cancel does
	 * nothing, and an error shows the exception message.
	 */
	private final FacebookCallback<LoginResult> fbStatusCallback = new FacebookCallback<LoginResult>() {
			@Override
	        public void onSuccess(LoginResult loginResult) {
	        	FacebookHelper.syncFriends(parentActivity, onFriendsLoadedAction);
	        }

	        @Override
	        public void onCancel() {
	        }

	        @Override
	        public void onError(FacebookException exception) {
	        	showToast(exception.getMessage());
	        }
	};
	
	private void showFBSendMessage() {
		FacebookHelper.shareAppInvite(parentActivity, this, getStringFromActivityContext(R.string.facebook_share_app_message), null);        
	}
	
	/**
	 * If the App already caches members, the direct invite button is shown and the login button
	 * hidden. Otherwise the login button gets the same label, so the user logs in first. Running
	 * again from onResume updates the buttons after a sync.
	 */
	private void refreshFacebookButton() {
		if (signInWithFacebookBtn != null) {
        	ArrayList<User> fbFriends = ((App)parentActivity.getApplication()).getMembers();
        	if (fbFriends != null && (fbFriends.size() > 0)) {
        		inviteFromFacebookBtn.setVisibility(View.VISIBLE);
        		inviteFromFacebookBtn.setText(getStringFromActivityContext(R.string.invite_via_facebook));
        		signInWithFacebookBtn.setVisibility(View.GONE);
        	} else {
        		signInWithFacebookBtn.setVisibility(View.VISIBLE);
        		signInWithFacebookBtn.setText(getStringFromActivityContext(R.string.invite_via_facebook));
        		inviteFromFacebookBtn.setVisibility(View.GONE);        		
        	}
        }
	}
	
	@Override
	public void onPause(){	               
	    super.onPause();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		refreshFacebookButton();
	}

	/**
	 * Stores the club and activity under the argument keys so the saved-state branch of
	 * onCreateView can restore them.
	 */
	@Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putSerializable(PARENT_CLUB_KEY, currentClub);
        savedState.putSerializable(PARENT_GAME_KEY, currentGame);
    }
	
	public UsersSelectedListener getUsersSelectedListener() {
		return usersSelectedListener;
	}

	public void setUsersSelectedListener(UsersSelectedListener usersSelectedListener) {
		this.usersSelectedListener = usersSelectedListener;
	}
	
	/**
	 * Appends each non-null email followed by the separator, so the result keeps a trailing
	 * separator. For example, users with a@x, null and b@y joined with "," give "a@x,b@y,". An
	 * empty list gives an empty string.
	 */
	final String usersListToEmailLineString(List<User> userList, String alias) {
		StringBuilder usersListStr = new StringBuilder();
		for (User user : userList) {
			if (user.email != null) {
				usersListStr.append(user.email).append(alias);	
			}
		}		
		return usersListStr.toString();
	}
	
	/**
	 * Shows a progress dialog, calls the invite API off the main thread, then reports the outcome
	 * as a toast. All ids and the activity are read from the fragment it holds.
	 */
	public static class SendFriendsInvitesTask extends AsyncTask<Void, Void, String> {

		private final InviteFriendsFragment fragment;
		private String msg;
		private ArrayList<User> selectedUsersToInvite = new ArrayList<User>();
		
		/**
		 * A null currentClub is replaced with Club(-1) so doInBackground can read an id; the API
		 * then receives -1 as the club id.
		 */
		public SendFriendsInvitesTask(InviteFriendsFragment target, String msg, ArrayList selectedUsers) {
			this.fragment = target;
			this.msg = msg;
			this.selectedUsersToInvite = selectedUsers;
			if (fragment.currentClub == null) {
				fragment.currentClub = new Club(-1);
			}
		}

		@Override
		protected void onPreExecute() {
			fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.sending));
		}

		/**
		 * Only a Game or an Event as currentGame leads to a game or event invite, with a Game also
		 * passing its type. Without an activity the invite goes to the club. Ids are narrowed to
		 * int. The result is null when no APIError is thrown, or the error's message.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try {
				String authToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
				if (fragment.currentGame != null) {	
					if (fragment.currentGame instanceof Game) {
						APIServicesHelper.inviteFriendsIntoGame(fragment.parentActivity, selectedUsersToInvite, (int)(fragment.currentClub.id), (int)fragment.currentGame.id, ((Game)fragment.currentGame).type, msg, authToken);
					} else if (fragment.currentGame instanceof Event) {
						APIServicesHelper.inviteFriendsIntoEvent(fragment.parentActivity, selectedUsersToInvite, (int)(fragment.currentClub.id), (int)fragment.currentGame.id, msg, authToken);
					}
				} else {
					APIServicesHelper.inviteFriendsIntoClub(fragment.parentActivity, selectedUsersToInvite, (int)(fragment.currentClub.id), msg, authToken);
				}
			} catch (APIError e) {
				Logger.logException(e);
				return e.getMessage();
			}
			return null;
		}

		/**
		 * A null result means success and shows the invitation-sent text; any other value is shown
		 * as the error toast.
		 */
		@Override
		protected void onPostExecute(String responseMsg) {
			fragment.closeProgressDialog();
			if (responseMsg != null) {
				fragment.showToast(responseMsg);	
			} else {
				fragment.showToast(fragment.getStringFromActivityContext(R.string.invitation_sent));
			}				
		}
	}

	public boolean isShowLocalFriendsInvite() {
		return isShowLocalFriendsInvite;
	}

	/**
	 * Takes effect only when called before onCreateView, which is the only place the flag is read.
	 */
	public void setShowLocalFriendsInvite(boolean isShowLocalFriendsInvite) {
		this.isShowLocalFriendsInvite = isShowLocalFriendsInvite;
	}
	
}
