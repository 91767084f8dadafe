/*
 * Shows the details of a club or a location, lets the user join the club, and offers directions, a
 * call button, a menu page and a state-specific catering PDF. The constructors decide the data
 * source: onCreateView fills the screen from the Location when one is set, and from the Club
 * otherwise. onResume starts LoadMembersTask when the club has no member list, and that task
 * updates the member count; onStop cancels it. JoinClubTask adds the member on the server, stores
 * the refreshed clubs and user on the App object, then navigates by invitation state and the saved
 * location-use choice.
 */
package com.pelvafen.app.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubMenuLoader;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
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
import java.util.ArrayList;
import java.util.Arrays;

public class ClubJoinFragment extends BaseFragment{
	/**
	 * Set only by the Club constructor; JoinClubTask.onPostExecute uses it to choose between the
	 * location-permission flow and the join-success screen.
	 */
	boolean isInvited = false;
	public static final String PARENT_CLUB = "PARENT_CLUB";
	public static final String INVITED_OBJ = "INVITED_OBJ";
    Club currentClub;
	/**
	 * Holds only the LoadMembersTask started in onResume, so onStop can cancel it; JoinClubTask
	 * instances are not kept here.
	 */
	private AsyncTask task;
	Location currentLocation;
	private Button join_club;
	String[] catering_menus;
	/**
	 * Shared index into catering_menus and both catering_states arrays; it stays -1 when no state
	 * matches, which hides the catering button.
	 */
	int catering_index = -1;
	
	/**
	 * With this constructor both currentLocation and currentClub stay null, so neither branch in
	 * onCreateView runs and the catering lookup finds no state.
	 */
	public ClubJoinFragment(){}
	
	/**
	 * Dereferences the argument at once, so a null location throws here; the location's club, when
	 * present, becomes currentClub.
	 */
	public ClubJoinFragment(Location currentLocation) {
		this.currentLocation = currentLocation;
		if (currentLocation.club != null){
			currentClub = this.currentLocation.club;
		}
	}
	
	/**
	 * Leaves currentLocation null, so onCreateView takes the club branch.
	 */
	public ClubJoinFragment(Club currentClub, boolean isInvited){
		this.currentClub = currentClub;
		this.isInvited = isInvited;
	}
	
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity.resetHeaderButtons();
		parentActivity.getBottomBar().setVisibility(View.VISIBLE);
		
		view = inflater.inflate(R.layout.club_join, container, false);
		initTitlePanel(view, parentActivity.getString(R.string.wahoos_location));
		
		// Loaded before any catering click can index into it with catering_index.
		catering_menus = getResources().getStringArray(R.array.catering_menus); 
		
		call_menu = AppUtils.findView(view, R.id.call_menu);
		catering_menu = AppUtils.findView(view, R.id.catering_menu);
		join_club = AppUtils.findView(view, R.id.join_club);
		join_club.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is built on every click because an AsyncTask instance can be executed
				// only once.
				new JoinClubTask().execute();
			}
		});
		
		this.club_directions = AppUtils.findView(view, R.id.club_directions);
		this.club_menu = AppUtils.findView(view, R.id.club_menu);
		club_directions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Directions open only when both a last known device position and a Location
				// exist; on club-only screens the tap does nothing.
				android.location.Location cLoc = LocationUtils.getBestLastKnownLocation(parentActivity);
				
				if (cLoc != null && currentLocation != null)
				{
					AppUtils.openMapsDirections(parentActivity, cLoc, currentLocation);
				}
			}
		});
		
		club_coming_soon_panel = (View) findById(view, R.id.club_coming_soon_panel);
		club_icon = (ImageView) findById(view, R.id.club_icon);
		club_icon_border = (View) findById(view, R.id.club_icon_border);
		join_club_panel = (View) findById(view, R.id.join_club_panel);
		
		club_name = (TextView) findById(view, R.id.club_name);
		club_desc = (TextView) findById(view, R.id.club_desc);
		club_addr_city = (TextView) findById(view, R.id.club_addr_city);
		club_addr_zip = (TextView) findById(view, R.id.club_addr_zip);
		club_created = (TextView) findById(view, R.id.club_created);
		club_members = (TextView) findById(view, R.id.club_members);
		
		club_addr_phone = (TextView) findById(view, R.id.club_addr_phone);
		
		// Location branch: the location's own fields fill the screen, the created date and member
		// count are hidden, and the join panel stays hidden unless a club exists that the user has
		// not yet joined.
		if (currentLocation != null)
		{
			club_name.setText(currentLocation.name);
			if (currentLocation.street1 != null && currentLocation.street1.length() >0)
			{
				club_addr_city.setVisibility(View.VISIBLE);
				club_addr_city.setText(currentLocation.street1);	
			}
			else
				club_addr_city.setVisibility(View.GONE);
			
			// The second address line needs both state and zip, and the city is an optional
			// prefix: city "Austin", state "TX", zip "78701" give "Austin, TX, 78701", while a
			// null city gives "TX, 78701".
			if (currentLocation.state != null && currentLocation.zip !=null)
			{
				club_addr_zip.setVisibility(View.VISIBLE);
				String cityPre = "";
				if (currentLocation.city != null) cityPre = currentLocation.city + ", ";
				
				club_addr_zip.setText(cityPre + currentLocation.state + ", " + currentLocation.zip);
			}
			else
				club_addr_zip.setVisibility(View.GONE);
			
			club_created.setVisibility(View.GONE);
			club_members.setVisibility(View.GONE);
			join_club_panel.setVisibility(View.GONE);
			
			if (currentLocation.phone != null && currentLocation.phone.trim().length() > 0)
			{
				club_addr_phone.setText(currentLocation.phone);
				
				call_menu.setVisibility(View.VISIBLE);
				call_menu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
				            // ACTION_DIAL opens the dialer with the number filled in but does not
				            // place the call itself.
				            Intent smsIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ currentLocation.phone));
				            startActivity(smsIntent);
				        } catch (ActivityNotFoundException ex) {
				            showToast("No Caller app found");
				        }
					}
				});
			}
			else
			{
				club_addr_phone.setVisibility(View.GONE);
				call_menu.setVisibility(View.GONE);
			}
			
			if (currentClub == null) currentClub = currentLocation.club;
			
			// Chosen from the location's own club, so the panel appears whenever the location has
			// no club attached.
			if (currentLocation.club == null) club_coming_soon_panel.setVisibility(View.VISIBLE);
			
			// Both this id and those in isAlreadyClubMember are cast to int the same way before
			// comparing.
			if (currentClub != null && !isAlreadyClubMember((int)currentClub.id))
			{
				join_club_panel.setVisibility(View.VISIBLE);
			}
			
			club_menu.setVisibility(View.VISIBLE);
			club_menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Location menus go through ScreenNavigator, whereas the club branch loads its
					// menu with ClubMenuLoader.
					ScreenNavigator.showMenuPage(parentActivity, currentLocation);
				}
			});
			
		}
		else if (currentClub != null)
		{
			// Club branch, reached only when no Location was given.
			if (currentClub.description != null && currentClub.description.length() > 0){
				club_desc.setVisibility(View.VISIBLE);
				club_desc.setText(currentClub.description);
			}
			else
				club_desc.setVisibility(View.GONE);
			
			String activeSince = "";
			// The label string is followed by created_at converted to a Calendar and formatted as
			// a long month and day.
			activeSince = getStringFromActivityContext(R.string.club_active_since) + " "
					+ DateUtils.formatLongMonthDay(DateUtils.toCalendar(currentClub.created_at));
			club_created.setText(activeSince);
			
			if (currentClub.image != null && currentClub.image.length() > 0){
				try{
					// A failure while starting the image load is printed and ignored, leaving the
					// layout's own icon and border.
					imageLoader.displayImage(currentClub.image, club_icon);
				}catch(Exception e){ e.printStackTrace();}
			}else{
				club_icon_border.setBackgroundResource(R.color.transparent);
				club_icon.setImageResource(R.drawable.default_club_icon);
			}
			
			club_members.setVisibility(View.VISIBLE);
			int membersNum = 0;
			// members may still be null here; LoadMembersTask fills it after onResume.
			if (currentClub.members == null)
				membersNum = 0;
			else
				membersNum = currentClub.members.size();
			
			String castText = "" + membersNum + " ";
			// Only counts above 1 take the plural label, so 1 gives "1 member" and 3 gives "3
			// members"; 0 also takes the singular label.
			if (membersNum > 1)
				castText += getStringFromActivityContext(R.string.members_label);//"members";
			else
				castText += getStringFromActivityContext(R.string.member_label);//"member";
			
			club_members.setText(castText);
			
			// In this branch the join panel is shown without checking existing membership.
			join_club_panel.setVisibility(View.VISIBLE);
			
			if (currentClub.phone != null && currentClub.phone.trim().length() > 0)
			{
				call_menu.setVisibility(View.VISIBLE);
				call_menu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
				            Intent smsIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ currentClub.phone));
				            startActivity(smsIntent);
				        } catch (ActivityNotFoundException ex) {
				            showToast("No caller app found");
				        }
					}
				});
			}
			else
			{
				call_menu.setVisibility(View.GONE);
			}
			
			club_name.setText(currentClub.name);
			if (currentClub.street1 != null && currentClub.street1.length() >0)
			{
				club_addr_city.setVisibility(View.VISIBLE);
				club_addr_city.setText(currentClub.street1);	
			}
			else
				club_addr_city.setVisibility(View.GONE);
			
			if (currentClub.state != null && currentClub.zip !=null)
			{
				club_addr_zip.setVisibility(View.VISIBLE);
				String cityPre = "";
				if (currentClub.city != null) cityPre = currentClub.city + ", ";
				
				club_addr_zip.setText(cityPre + currentClub.state + ", " + currentClub.zip);
			}
			else
				club_addr_zip.setVisibility(View.GONE);
			
			club_coming_soon_panel.setVisibility(View.GONE);
			
			// The null check keeps the loader from running if currentClub is cleared before the
			// tap.
			club_menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentClub != null)
					{
						new ClubMenuLoader(parentActivity, currentClub).execute();
					}
				}
			});
			
			// The menu is offered only when privateFlag is 0; any other value hides it.
			if (currentClub.privateFlag == 0){
				club_menu.setVisibility(View.VISIBLE);
			}
			else
			{
				club_menu.setVisibility(View.GONE);
			}
		}
		
		
		String[] catering_states = getResources().getStringArray(R.array.catering_states); 
		String[] catering_states_short = getResources().getStringArray(R.array.catering_states_short); 
		String state = null;
		
		// The location's state wins when non-empty; otherwise the club's state is used, which may
		// itself be null or empty.
		if (currentLocation != null && currentLocation.state != null && currentLocation.state.length() > 0)
			state = currentLocation.state;
		else if (currentClub != null)
			state = currentClub.state;
		
		// match either the full state name or its abbreviation
		if (state != null)
		{
			// Tries the full names first, then the short codes in upper case, so "tx" matches
			// "TX"; both arrays must be in the same order as catering_menus because one index
			// serves all three.
			catering_index = Arrays.asList(catering_states).indexOf(state);
			if (catering_index < 0)
			{
				catering_index = Arrays.asList(catering_states_short).indexOf(state.toUpperCase());
			}
		}
		
		if (catering_index >=0)
		{
			catering_menu.setVisibility(View.VISIBLE);
			catering_menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Three paths end in the web fallback with the same URL: no viewer reported,
					// an exception while starting the download, or an exception opening the
					// downloaded file.
					if (AppUtils.isPdfViewerAvailable(parentActivity))
					{
						try {
							AppUtils.downloadFile(parentActivity, catering_menus[catering_index], new DownloadCallback() {																
								@Override
								public void onDownloadComplete(File file) {
									try {
										AppUtils.openPdfUri(parentActivity, Uri.fromFile(file));
									} catch (Exception e) {
										showToast("PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.", Toast.LENGTH_SHORT);
										AppUtils.openPdfViaGoogleDocs(parentActivity, catering_menus[catering_index]);
									}
								}
							});
						} catch (Exception e) {
							showToast("PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.", Toast.LENGTH_SHORT);
							AppUtils.openPdfViaGoogleDocs(parentActivity, catering_menus[catering_index]);
						}
					}
					else
					{
						showToast("PDF viewer not found. using Web viewer. Please install Adobe Reader from Play Store.", Toast.LENGTH_SHORT);
						AppUtils.openPdfViaGoogleDocs(parentActivity, catering_menus[catering_index]);
					}
				}
			});
		}
		else
		{
			catering_menu.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	// asks whether the current location may be used, then navigates on
	final void showGPSUsingConfirmation()
	{
		// The dialog is shown before its listeners are attached; they run only on later button
		// taps. Left stores 1 and goes home, right stores 0 and goes to the QR check.
		TwoButtonsDialog dialog = TwoButtonsDialog.newInstance("Seaside Cafe would like to use your current location", "Allow","Decline");
		dialog.show(parentActivity.getSupportFragmentManager(), "TwoButtonsPopup");
		// Final copy so the anonymous Runnables can dismiss the dialog.
		final TwoButtonsDialog dialog_fin = dialog;
		dialog_fin.setOnLeftButtonClickEvent(new Runnable() {
			@Override
			public void run() {
				dialog_fin.dismiss();
				AppPrefs.setAllowUseGpsPos(parentActivity, 1);
				ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
				ScreenNavigator.showHome(parentActivity);
			}
		});
		dialog_fin.setOnRightButtonClickEvent(new Runnable() {
			@Override
			public void run() {
				dialog_fin.dismiss();
				AppPrefs.setAllowUseGpsPos(parentActivity, 0);
				ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
				ScreenNavigator.isQRCodeShowing(parentActivity);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs only when the list is null or empty; since an empty server result also leaves an
		// empty list, every resume then loads again.
		if (currentClub != null && 
				(currentClub.members == null || currentClub.members.size() == 0))
		{
			task = new LoadMembersTask().execute();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the member
		// views are not updated after the fragment stops.
		if (task != null && !task.isCancelled()){
			task.cancel(true);
		}
	}
	
	
	private TextView club_name, club_addr_city, club_addr_zip, club_created, club_addr_phone;
	
	private TextView club_desc;
	private ImageView club_icon;
	private View club_icon_border;
	
	TextView club_members;
	private View call_menu, catering_menu, club_menu, club_directions;
	private View club_coming_soon_panel;
	private View join_club_panel;
	
	
	/**
	 * Checks the club list cached on the App object; a null list counts as not a member.
	 */
	private boolean isAlreadyClubMember(int clubId)
	{
		ArrayList<Club> clubs = ((App)parentActivity.getApplication()).getClubs();
		if (clubs != null)
		{
			for(Club c : clubs)
			{
				if ((int)c.id == clubId)
					return true;
			}
		}
		return false;
	}

	class JoinClubTask extends AsyncTask<Void, Void, String> {
	
		@Override
		protected String doInBackground(Void... params) {
			// Without a club or with a non-positive id no API call is made and null is returned,
			// which onPostExecute then handles like a success.
			if (currentClub != null && currentClub.id > 0)
			{
				try {
					// The calls run in order: token, add member, fetch user, fetch clubs. An
					// APIError at any step skips the rest, so the App keeps its old clubs and
					// user, and the error message becomes the result.
					String access_token = APIServicesHelper.getAccessToken(parentActivity);
					APIServicesHelper.addClubMember(parentActivity, currentClub.id, access_token);
					
					//update the stored user info
					User u = APIServicesHelper.getCurrentUser(parentActivity, access_token);
					
					ArrayList<Club> clubs = APIServicesHelper.getClubs(parentActivity,access_token);
					((App)parentActivity.getApplication()).setClubs(clubs);
					((App)parentActivity.getApplication()).setCurrentUser(u);
	
				} catch (APIError e) {
					return e.getMessage();
				}
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(String result) {
			// A non-null result is always an error message from doInBackground.
			if (result != null){
				showToast(result);
			}
			else
			{
				parentActivity.getUserSession().loadData();
				if (isInvited){
					// A stored value of -1 means no choice has been made yet, so the user is
					// asked; 1 goes home; any other value pops back and runs the QR check.
					if (AppPrefs.getAllowUseGpsPos(parentActivity) == -1){
						showGPSUsingConfirmation();
					}else if (AppPrefs.getAllowUseGpsPos(parentActivity) == 1){
						ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
						ScreenNavigator.showHome(parentActivity);
					}else{
						ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
						ScreenNavigator.isQRCodeShowing(parentActivity);
					}
				}else{
					// Not invited: this screen is removed first, then the success screen opens for
					// the location if present, otherwise for the club.
					stepBackFragment();
					if (currentLocation !=null)
						ScreenNavigator.showClubJoinSuccessForLocation(parentActivity, currentLocation);
					else
						ScreenNavigator.showClubJoinSuccess(parentActivity, currentClub);
				}
			}
		}
	}
	
	public class LoadMembersTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			// Relies on currentClub being non-null, which onResume checks before starting this
			// task.
			showTitlePanelProgressIndicator(view);
		}
	
		@Override
		protected String doInBackground(Void... params) {
			try {
				String access_token = APIServicesHelper.getAccessToken(parentActivity);
				ArrayList<User> members = APIServicesHelper.getClubMembers(parentActivity, currentClub.id, access_token);
				// A null reply becomes an empty list, which keeps the count code below from
				// failing on null.
				if (members !=null) currentClub.members = members;
				else
					currentClub.members = new ArrayList<User>();
				return null;
			}catch(APIError e){
				Logger.logException(e);
				return e.getMessage();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			hideTitlePanelProgressIndicator(view);
			if (result != null){
				showToast(result);
			}
			
			// Unlike the club branch, the count is shown only when it is above 0 and hidden
			// otherwise.
			int membersNum = 0;
			if (currentClub.members == null)
				membersNum = 0;
			else
				membersNum = currentClub.members.size();
			
			// Same labelling as in onCreateView: 1 gives "1 member", 2 or more take the plural
			// label.
			if (membersNum > 0){
				club_members.setVisibility(View.VISIBLE);
				String castText = "" + membersNum + " ";
				if (membersNum > 1)
					castText += getStringFromActivityContext(R.string.members_label);//"members";
				else
					castText += getStringFromActivityContext(R.string.member_label);//"member";
				
				club_members.setText(castText);
			}
			else
				club_members.setVisibility(View.GONE);
		}
	}
}
