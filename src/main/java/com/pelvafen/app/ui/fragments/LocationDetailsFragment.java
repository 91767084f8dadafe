/*
 * Shows one store location's details screen: address, phone, hours, directions, menus, catering
 * menu and club actions. onCreateView reads the Location and club id from the fragment arguments,
 * then from saved state if present, inflates the layout and wires the buttons. onResume then
 * either fetches the club through LoadClubTask, which calls updateClubInfo when it finishes, or
 * calls updateClubInfo directly. updateClubInfo fills the views from the location first and then
 * from the club, so it needs the views that onCreateView found. The click listeners read location,
 * currentClub and cateringIndex when they are tapped, not when they are set, so later loads change
 * what they do.
 */
package com.pelvafen.app.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubMenuLoader;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.DownloadCallback;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.io.File;
import java.util.Arrays;

public class LocationDetailsFragment extends BaseFragment {

	/**
	 * The same two keys are used for the arguments bundle and the saved-state bundle. getInstance
	 * stores only the location, so a club id under PARENT_CLUB_ID_KEY can only come from saved
	 * state; otherwise it is taken from the location's club.
	 */
	private static final String PARENT_CLUB_ID_KEY = "PARENT_CLUB_ID_KEY";
	private static final String PARENT_LOCATION_KEY = "PARENT_LOCATION_KEY";
	Location location = null;
	private View club_directions;
	private ImageView club_icon;
	private Button change_location_btn;
	private TextView club_name, club_desc, club_addr_city, club_addr_zip, club_phone, club_members, club_created;
	private AsyncTask task;
	private View view;
	Club currentClub = null;
	/**
	 * -1 means no club id is known. onResume loads the club only when the id is above zero, so 0
	 * and -1 both skip the network load.
	 */
	int currentClubId = -1;
	private View join_panel;
	private View invite_panel;
	private Button join_btn;
	private Button invite_friends;
	private View club_icon_border;
	private View club_menu;
	private View call_menu;
	private View change_or_call_panel;
	private View hours_panel;
	private TextView club_hours;
	private TextView club_opened;
	private Button call_btn;
	private View catering_menu;
	/**
	 * The index found in catering_states or catering_states_short is used to read catering_menus,
	 * so the three resource arrays are treated as parallel, entry for entry.
	 */
	String[] catering_menus;
	/**
	 * Stays -1 until updateClubInfo matches the store's state against the catering state lists. A
	 * negative value hides the catering row.
	 */
	int cateringIndex = -1;
	private String[] catering_states;
	private String[] catering_states_short;
	private LocationChangedListener locationChangedListener = null;

	/**
	 * Only the location goes into the arguments. The club id is derived from location.club in
	 * onCreateView.
	 */
	public static LocationDetailsFragment getInstance(Location location) {
		LocationDetailsFragment f = new LocationDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARENT_LOCATION_KEY, location);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {
			// Arguments are read first, and saved state below overrides them. A recreated fragment
			// therefore uses the values written by onSaveInstanceState.
			location = (Location) args.getSerializable(PARENT_LOCATION_KEY);
			currentClubId = args.getInt(PARENT_CLUB_ID_KEY, -1);
			if (location != null && currentClubId == -1
					&& location.club != null) {
				// The club id is narrowed with an int cast, because currentClubId is an int.
				currentClubId = (int) location.club.id;
			}
		}

		if (savedInstanceState != null) {
			location = (Location) savedInstanceState
					.getSerializable(PARENT_LOCATION_KEY);
			currentClubId = savedInstanceState.getInt(PARENT_CLUB_ID_KEY, -1);
			if (location != null && currentClubId == -1
					&& location.club != null) {
				currentClubId = (int) location.club.id;
			}
		}

		parentActivity.resetHeaderButtons();
		parentActivity.getHeaderPanel().setVisibility(View.VISIBLE);
		view = inflater.inflate(R.layout.club_information_location_details,
				container, false);

		initTopBarTitle(view,
				parentActivity.getString(R.string.wahoos_order_location));

		// currentClub is set only by updateClubInfo or LoadClubTask. This branch therefore runs
		// only when the view is rebuilt on an instance that already holds a club.
		if (currentClub != null) {
			initTitlePanel(view,parentActivity.getString(R.string.wahoos_order_location));
		}

		catering_menus = getResources().getStringArray(R.array.catering_menus);
		catering_states = getResources().getStringArray(R.array.catering_states);
		catering_states_short = getResources().getStringArray(R.array.catering_states_short);
		

		club_directions = AppUtils.findView(view, R.id.club_directions);
		club_menu = AppUtils.findView(view, R.id.club_menu);
		catering_menu = AppUtils.findView(view, R.id.catering_menu);
		call_menu = AppUtils.findView(view, R.id.call_menu);

		change_location_btn = AppUtils.findView(view, R.id.change_location_btn);
		change_location_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen location starts a new mobile order instead of refreshing this screen.
				// The back stack is popped before the order screen is started.
				ScreenNavigator.showOrderLocationChooser(parentActivity, false, null).setLocationSelectedListener(new ChooseOrderLocation.LocationSelectedListener() {
					@Override
					public void onLocationSelected(Location location) {
						ScreenNavigator.popBackStackSafely(getFragmentManager());
						ScreenNavigator.startMobileOrder(parentActivity,location);
					}
				});

			}
		});

		call_btn = AppUtils.findView(view, R.id.call_btn);
		if(location!=null){
			// The call button is disabled while the location reports it is closed. With no
			// location, the layout's default state stays.
			call_btn.setEnabled(location.isOpened);
		}

		change_or_call_panel =  findById(view, R.id.change_or_call_panel);
		change_or_call_panel.setVisibility(View.VISIBLE);
		hours_panel = findById(view, R.id.hours_panel);
		club_hours = findById(view, R.id.club_hours);
		club_opened = findById(view, R.id.club_opened);
		
		// The hours row appears only when hours text exists. The status label reads OPEN in green
		// or CLOSED in black.
		if(location!=null && location.hours!=null){
			hours_panel.setVisibility(View.VISIBLE);		
			club_hours.setText(location.hours);
			club_opened.setText(location.isOpened?"OPEN":"CLOSED");
			if(location.isOpened){
				club_opened.setTextColor(Color.GREEN);
			}
			else{
				club_opened.setTextColor(Color.BLACK);
			}
		}
		else{
			hours_panel.setVisibility(View.GONE);
		}	
		
		

		invite_panel =  findById(view, R.id.invite_panel);
		join_panel =  findById(view, R.id.join_panel);
		// Both panels start hidden. updateClubInfo hides invite_panel again and shows join_panel
		// when the user is not yet a member of the store's club.
		join_panel.setVisibility(View.GONE);
		invite_panel.setVisibility(View.GONE);

		join_btn = findById(view, R.id.join_btn);
		join_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task reads currentClub when it runs, so it uses whatever club has been
				// loaded by then.
				new JoinClubTask(LocationDetailsFragment.this).execute();
			}
		});

		invite_friends = findById(view, R.id.invite_friends);
		invite_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentClub may still be null here if the club has not loaded yet.
				ScreenNavigator.showInviteFriends(parentActivity,
						"Invite Your Friends", currentClub);
			}
		});

		club_icon = findById(view, R.id.club_icon);
		club_icon_border = findById(view, R.id.club_icon_border);
		club_name = findById(view, R.id.club_name);
		// On first creation currentClub is normally null, so the location name is shown.
		// updateClubInfo replaces it with the club name once a club is known.
		if (currentClub != null) {
			club_name.setText(currentClub.name);
		} else if (location != null) {
			club_name.setText(location.name);
		}
		club_desc = findById(view, R.id.club_desc);
		club_addr_city = findById(view, R.id.club_addr_city);
		club_addr_zip = findById(view, R.id.club_addr_zip);
		club_phone = findById(view, R.id.club_phone);
		club_members = findById(view, R.id.club_members);
		club_created = findById(view, R.id.club_created);

		// When a location exists, updateClubInfo replaces this listener with one that opens the
		// location's menu page.
		club_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				if (currentClub != null){
					ClubMenuLoader loader = new ClubMenuLoader(parentActivity,currentClub);
					loader.execute();
				}
			}
		});

		// Pointer: club members
		((View) findById(view, R.id.club_info_members))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScreenNavigator.showClubUsers(parentActivity,
								getStringFromActivityContext(R.string.club_members_label),
								currentClub,
								new UsersFragment.UserSelectedListener() {
									@Override
									public void onUserSelected(User user) {
										ScreenNavigator.showProfile(parentActivity,
												user, "ClubUserProfile");
									}
								});
					}
				});

		// Pointer: club contests
		((View) findById(view, R.id.club_info_contests))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScreenNavigator.showContests(parentActivity,
								currentClub);
					}
				});

		// Pointer: club events
		((View) findById(view, R.id.club_info_events))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScreenNavigator.showEvents(parentActivity, currentClub);
					}
				});

		// Pointer: edit club
		((View) findById(view, R.id.club_info_edit_club))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScreenNavigator.showClubEdit(parentActivity,
								currentClub);
					}
				});

		// Pointer: club message board
		((View) findById(view, R.id.club_info_message_board))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentClub == null || currentClub.chat == null) {
							return;
						}
						// A club chat with no companion gets one built from the club: id from the
						// club, type 1, chat_id from the chat id narrowed to int. It is stored on
						// the chat, so later taps reuse it.
						if (currentClub != null && currentClub.chat.companion == null) {
							currentClub.chat.companion = new Companion();
							currentClub.chat.companion.id = currentClub.id;
							currentClub.chat.companion.type = 1;
							currentClub.chat.companion.chat_id = (int)currentClub.chat.id;
						}
						// Nothing opens until currentClub and its chat exist. The chat is only
						// guaranteed once updateClubInfo has run with a club.
						ScreenNavigator.showMessageBoard(parentActivity,
								currentClub.name, currentClub.chat.companion);
					}
				});
		
		return view;
	}

	/**
	 * Fills the shared views in a fixed order. Location fields come first, then club fields
	 * overwrite the same views, then the directions and catering rows are set up. It must run
	 * after onCreateView, and it can run again on every resume.
	 */
	final void updateClubInfo() {

		// This falls back to the location's own club when LoadClubTask was not run or left
		// currentClub null.
		if (location != null && currentClub == null) {
			currentClub = location.club;
		}

		if (location != null) {

			if (location.street1 != null && location.street1.length() > 0) {
				club_addr_city.setVisibility(View.VISIBLE);
				club_addr_city.setText(location.street1);
			} else {
				club_addr_city.setVisibility(View.GONE);
			}

			// Both state and zip are required for the line. For example, state "ST" and zip
			// "12345" show as "ST, 12345"; if either is null the row is hidden.
			if (location.state != null && location.zip != null) {
				club_addr_zip.setVisibility(View.VISIBLE);
				club_addr_zip.setText(location.state + ", " + location.zip);
			} else {
				club_addr_zip.setVisibility(View.GONE);
			}
			// call_menu is hidden in both branches. The phone row shows only for a non-blank
			// number.
			if (location.phone != null && location.phone.trim().length() > 0) {
				call_menu.setVisibility(View.GONE);
				club_phone.setVisibility(View.VISIBLE);
				club_phone.setText(location.phone);
				
				// Pointer: call location, only while it is open
				View.OnClickListener phoneClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// ACTION_DIAL opens the dialer with the number filled in but does not
							// place the call. While the location is closed, a tap does nothing.
							if(location.isOpened){
								Intent callIntent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + location.phone));
								startActivity(callIntent);
							}						
						} catch (ActivityNotFoundException activityException) {
							showToast("No Caller app found");
						}
					}
				};
				
				club_phone.setOnClickListener(phoneClickListener);
				call_btn.setOnClickListener(phoneClickListener);
				
				
			} else {
				call_menu.setVisibility(View.GONE);
				club_phone.setVisibility(View.GONE);
			}
			
			
			// Pointer: club menu
			club_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					ScreenNavigator.showMenuPage(parentActivity, location);
				
				}
			});
			
			
		}
		// Club values override the location values already written to the same views. When the
		// club has a phone or address, it wins.
		if (currentClub != null) {
			
			initTitlePanel(view,parentActivity.getString(R.string.wahoos_order_location));
			club_name.setText(currentClub.name);
			// A missing chat is created with chatType 1 so the message board has a chat to open.
			// parentId is reset to the club id on every call.
			if (currentClub.chat == null) {
				currentClub.chat = new Chat();
				currentClub.chat.chatType = 1;
			}
			currentClub.chat.parentId = (int) currentClub.id;
			invite_panel.setVisibility(View.GONE);
			// The join panel is shown only to users who are not members of the club.
			join_panel.setVisibility(currentClub.isMember ? View.GONE : View.VISIBLE);
			
			// Pointer: edit club
			if (parentActivity.getSubmitButtonRight() != null) {
				if (currentClub.isOwner) {
					parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
					parentActivity.getSubmitButtonRight().setText("Edit");
					parentActivity.getSubmitButtonRight().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ScreenNavigator.showEditClub(
											parentActivity, currentClub);
								}
							});
				} else {
					parentActivity.getSubmitButtonRight().setVisibility(View.GONE);
				}
			}
			if (currentClub.phone != null
					&& currentClub.phone.trim().length() > 0) {
				club_phone.setVisibility(View.VISIBLE);
				call_menu.setVisibility(View.GONE);
				club_phone.setText(currentClub.phone);
				// This listener replaces the location's phone listener on both views. Unlike that
				// one, it dials without checking whether the location is open.
				View.OnClickListener phoneClickListener = new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						try {							
							Intent callIntent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + currentClub.phone));
							startActivity(callIntent);						 
						} catch (ActivityNotFoundException activityException) {
							showToast("No Caller app found");
						}
					}
				};
				club_phone.setOnClickListener(phoneClickListener);
				call_btn.setOnClickListener(phoneClickListener);
			} else {
				call_menu.setVisibility(View.GONE);
				club_phone.setVisibility(View.GONE);
			}

			if (currentClub.street1 != null && currentClub.street1.length() > 0) {
				club_addr_city.setVisibility(View.VISIBLE);
				club_addr_city.setText(currentClub.street1);
			} else {
				club_addr_city.setVisibility(View.GONE);
			}

			if (currentClub.state != null && currentClub.zip != null) {
				club_addr_zip.setVisibility(View.VISIBLE);
				club_addr_zip.setText(currentClub.state + ", "
						+ currentClub.zip);
			} else {
				club_addr_zip.setVisibility(View.GONE);
			}

			if (currentClub.description != null
					&& currentClub.description.length() > 0) {
				club_desc.setVisibility(View.VISIBLE);
				club_desc.setText(currentClub.description);
			} else {
				club_desc.setVisibility(View.GONE);
			}

			// Only a quantity above 1 uses the plural label. A quantity of 1 gives "1 " plus
			// member_label, and 0 also takes the singular label.
			club_members
					.setText(""
							+ currentClub.quantity
							+ " "
							+ (currentClub.quantity > 1 ? getStringFromActivityContext(R.string.members_label)
									: getStringFromActivityContext(R.string.member_label)));

			club_created.setText(getStringFromActivityContext(R.string.club_active_since)
					+ " " + DateUtils.formatMediumDate(currentClub.created_at));

			// If image display throws, the exception is printed and the icon keeps its current
			// image. With no image URL, the default icon is shown on a transparent border.
			if (currentClub.image != null && currentClub.image.length() > 0) {
				try {
					imageLoader.displayImage(currentClub.image, club_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				club_icon_border.setBackgroundResource(R.drawable.transparent);
				club_icon.setImageResource(R.drawable.default_club_icon);
			}

			// A nonzero privateFlag hides the menu row.
			if (currentClub.privateFlag != 0) {
				club_menu.setVisibility(View.GONE);
			}

			
			club_name.setText(currentClub.name);

			if (currentClub.description != null
					&& currentClub.description.length() > 0) {
				club_desc.setVisibility(View.VISIBLE);
				club_desc.setText(currentClub.description);
			} else {
				club_desc.setVisibility(View.GONE);
			}

			// When an image exists, the icon is also made tappable and opens the full image view
			// for currentClub.image.
			if (currentClub.image != null && currentClub.image.length() > 0) {
				try {
					imageLoader.displayImage(currentClub.image, club_icon);
					club_icon.setClickable(true);
					club_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ScreenNavigator.showImageView(parentActivity,
									currentClub.image);

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				club_icon_border.setBackgroundResource(R.drawable.transparent);
				club_icon.setImageResource(R.drawable.default_club_icon);
			}

			if (currentClub.privateFlag != 0) {
				club_menu.setVisibility(View.GONE);
			}

		}
		
		// Pointer: club maps
		club_directions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {							
							android.location.Location my = LocationUtils
									.getBestLastKnownLocation(parentActivity);
							if (my != null && location!=null) {
								AppUtils.openMapsDirections(parentActivity, my,
										location);
							}
							else if (my != null && currentClub != null) {
								AppUtils.openMapsDirectionsToClub(parentActivity, my,
										currentClub);
							}						
					}
				});
		
		// A latitude or longitude of exactly 0 counts as missing, so the directions row is hidden
		// unless both coordinates are nonzero.
		if (location != null && location.latitude != 0  && location.longitude != 0) {
			club_directions.setVisibility(View.VISIBLE);
		}
		else if (currentClub != null && currentClub.latitude != 0 && currentClub.longitude != 0) {
			club_directions.setVisibility(View.VISIBLE);
		}
		else{
			club_directions.setVisibility(View.GONE);
		}
		
		
		// Pointer: catering menu
		
		String state = null;
		if(location!=null){
			state = location.state;
		}
		else if (currentClub!=null){
			state = currentClub.state;
		}
		if(state!=null && state.trim().length()>0){
			// First an exact, case-sensitive full-name match is tried, then the upper-cased value
			// against the short list. For example, a lowercase code misses the first list and is
			// matched by its upper-case form in the second. cateringIndex is not reset when the
			// state is blank, so an index found on an earlier call is kept.
			cateringIndex = Arrays.asList(catering_states).indexOf(state);
			if(cateringIndex<0){
				cateringIndex = Arrays.asList(catering_states_short).indexOf(state.toUpperCase());
			}
		}
		
		if(cateringIndex>=0){
			catering_menu.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {		
					   // Without a PDF viewer, the user is told and the PDF is opened through the
					   // Google Docs web viewer instead.
					   if(!AppUtils.isPdfViewerAvailable(parentActivity)){
						   showToast("PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.",Toast.LENGTH_SHORT);
						   AppUtils.openPdfViaGoogleDocs(parentActivity,catering_menus[cateringIndex]);
					   }
					   else{
						   try{
							   // The PDF is downloaded first and opened from the local file. A
							   // null or missing file shows a network toast, and a failure to open
							   // falls back to the web viewer.
							   AppUtils.downloadFile(parentActivity,catering_menus[cateringIndex], new DownloadCallback(){
	
								@Override
								public void onDownloadComplete(File file) {
									if(file!=null && file.exists()){
										try{
											AppUtils.openPdfUri(parentActivity, Uri.fromFile(file));
										}
										catch(Exception e){
											showToast("PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.",Toast.LENGTH_SHORT);
											AppUtils.openPdfViaGoogleDocs(parentActivity,catering_menus[cateringIndex]);
										}
										
									}
									else{
										showToast("Can't download file. Possible network or site problems",Toast.LENGTH_SHORT);
									}
									
								}
								   
							   });
						   }
						   catch(Exception e){
							  showToast("PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.",Toast.LENGTH_SHORT);
							  AppUtils.openPdfViaGoogleDocs(parentActivity,catering_menus[cateringIndex]);
						   }
						  
					   }
					
					
				}
			});
			
		}
		else{
			// If the state matches neither catering list, the catering row is hidden.
			catering_menu.setVisibility(View.GONE);
		}

		

	}

	@Override
	public void onResume() {
		super.onResume();
		// With a club id, updateClubInfo runs only after the fetch, from
		// LoadClubTask.onPostExecute; otherwise it runs at once on the location data.
		if (currentClubId > 0) {
			new LoadClubTask(this).execute();
		} else {
			updateClubInfo();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops a running task that is held in the task field when the fragment leaves the screen.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the location and club id so onCreateView can restore them ahead of the arguments.
        outState.putSerializable(PARENT_LOCATION_KEY, location);
        outState.putInt(PARENT_CLUB_ID_KEY, currentClubId);
    }


	public LocationChangedListener getLocationChangedListener() {
		return locationChangedListener;
	}

	public void setLocationChangedListener(LocationChangedListener locationChangedListener) {
		this.locationChangedListener = locationChangedListener;
	}

	/**
	 * Joins the user to currentClub in the background. It adds the member, fetches the current
	 * user and the club list, and stores both on App. An APIError message becomes the task result,
	 * and null means no error.
	 */
	static class JoinClubTask extends AsyncTask<Void, Void, String> {

		final LocationDetailsFragment fragment;

		JoinClubTask(LocationDetailsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected String doInBackground(Void... v) {		
			if (fragment.currentClub != null && fragment.currentClub.id > 0) {
				try {
					String accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
					APIServicesHelper.addClubMember(fragment.parentActivity, fragment.currentClub.id,
							accessToken);
					User user = APIServicesHelper.getCurrentUser(fragment.parentActivity, accessToken);
					((App) fragment.parentActivity.getApplication()).setClubs(APIServicesHelper.getClubs(
							fragment.parentActivity, accessToken));
					((App) fragment.parentActivity.getApplication()).setCurrentUser(user);
				} catch (APIError e) {

					// The error message is passed to onPostExecute and shown as a toast.
					return e.getMessage();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (msg != null) {
				fragment.showToast(msg);

			} else {
				fragment.showToast("Done", Toast.LENGTH_SHORT);
				// On success, the session data is reloaded before the screen steps back.
				fragment.parentActivity.getUserSession().loadData();
				// After a successful join, the menu is refreshed and the screen steps back, unless
				// the user already left it.
				if (fragment.isAdded()) fragment.stepBackFragment();
			}
		}

	}

	/**
	 * Fetches the club for currentClubId while a progress dialog is shown. The result is written
	 * straight into fragment.currentClub from the background thread.
	 */
	public static class LoadClubTask extends AsyncTask<Void, Void, String> {

		final LocationDetailsFragment fragment;
		private String error = null;
		
		public LoadClubTask(LocationDetailsFragment  fragment){
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			fragment.showProgressDialog(fragment.parentActivity.getString(R.string.loading));
		}

		@Override
		protected String doInBackground(Void... v) {		
			if (fragment.currentClubId > 0) {

				try {
					String accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);

					fragment.currentClub = APIServicesHelper.getClub(fragment.parentActivity,
							fragment.currentClubId, accessToken);

				} catch (Exception e) {
					// Any exception is logged and its message kept. On failure currentClub keeps
					// its previous value, so updateClubInfo may fall back to the location's club.
					Logger.logException(e);
					error = e.getMessage();

				}
			}
			return error;
		}

		@Override
		protected void onPostExecute(String msg) {
			fragment.closeProgressDialog();
			// updateClubInfo runs whether or not the fetch succeeded, and the returned message is
			// not shown to the user.
			fragment.updateClubInfo();
		}

	}

	/**
	 * A listener for a new Location, held through the getter and setter above.
	 */
	public interface LocationChangedListener {

	    void onLocationChanged(Location newLocation);
	}
}
