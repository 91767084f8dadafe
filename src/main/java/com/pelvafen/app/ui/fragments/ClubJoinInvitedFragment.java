/*
 * Shows one club or location the user can join, usually from an invitation, and steps through an
 * invitation's clubs one at a time. The constructor picks the club: the first entry of the
 * invitation's clubs_array, else its invitedClub, or a club or location passed in directly.
 * onCreateView fills the title, address and icon from the location if there is one, else from the
 * club. Join runs JoinClubTask, which calls the server off the main thread. On success, like No
 * thanks, it drops the handled club with removeProcessedClubAndUser, closes this screen and opens
 * the next invited club or, when none remain, store selection.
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

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Invited;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.List;

public class ClubJoinInvitedFragment extends BaseFragment {

    private TextView invited_username;
    Invited invited;
    private ImageView club_icon;
    private TextView club_name;
    private TextView street;
    private TextView city_state_zip;
    private TextView phone;
    private Button join_club_btn;
    private Button no_thanks_btn;
    Club currentClub;
	private Location currentLocation;

	public static final String PARENT_CLUB = "PARENT_CLUB";

    public ClubJoinInvitedFragment() {

    }

    /**
     * Starting from an invitation leaves currentLocation null, so the screen is drawn from
     * currentClub.
     */
    public ClubJoinInvitedFragment(Invited invited) {
        this.invited = invited;
        if (invited != null) {
            // A non-empty clubs_array takes priority; its head is the next invitation to show,
            // which is why removeProcessedClubAndUser keeps trimming it.
            if (invited.clubs_array != null && invited.clubs_array.size() > 0)
                currentClub = invited.clubs_array.get(0);
            else
                currentClub = invited.invitedClub;
        }

        currentLocation = null;
    }

    public ClubJoinInvitedFragment(Club currentClub) {
    	this.currentClub = currentClub;
    }
    
    /**
     * A location that carries a club also sets currentClub, which JoinClubTask needs for the club
     * id; the screen itself is still drawn from the location.
     */
    public ClubJoinInvitedFragment(Location currentLocation) {
    	this.currentLocation = currentLocation;
    	
    	if(currentLocation.club !=null){
    		this.currentClub = currentLocation.club;
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sliding menu stays disabled while this screen is up.
        parentActivity.resetHeaderButtons();
        parentActivity.getSlidingMenu().setEnabled(false);

        View rootView = inflater.inflate(R.layout.club_join_invited, container, false);

        // When there is no location, currentClub must be non-null here, because its name builds
        // the title.
        initTopBarTitle(rootView, "Join " + (currentLocation!=null ? currentLocation.name : currentClub.name));

        invited_username = (TextView) AppUtils.findView(rootView, R.id.invited_username);
        club_icon = (ImageView) AppUtils.findView(rootView, R.id.club_icon);
        join_club_btn = (Button) AppUtils.findView(rootView, R.id.join_club_btn);
        join_club_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new JoinClubTask().execute();
            }
        });
        no_thanks_btn = (Button) AppUtils.findView(rootView, R.id.no_thanks_btn);
        no_thanks_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the club is removed before the size check below, so a one-club
                // invitation ends at store selection instead of showing the same club again.
                removeProcessedClubAndUser(currentClub);
                stepBackFragment();

                if (invited != null && invited.clubs_array != null && invited.clubs_array.size() > 0) {
                    ScreenNavigator.showJoinInvitedClub(parentActivity, invited);
                } else {
                    ScreenNavigator.showSelectStore(parentActivity);
                }
            }
        });

        club_name = (TextView) findById(rootView, R.id.club_name);
        street = (TextView) findById(rootView, R.id.street);
        city_state_zip = (TextView) findById(rootView, R.id.city_state_zip);
        phone = (TextView) findById(rootView, R.id.phone);

        if (invited != null) {
            // An invitation with no inviter still shows the message, naming "Someone".
            String invited_by = "Someone";
            if (invited.invited_by != null)
                invited_by = invited.invited_by.getFullName();

            invited_username.setText(getString(R.string.user_invited_you, invited_by));
        }

        if(currentLocation != null){

        	club_name.setText(currentLocation.name);
        	street.setText(	currentLocation.street1 !=null ? currentLocation.street1 : "");

        	// Joins only the non-empty parts: city "Irvine", state "CA", zip "92618" gives
        	// "Irvine, CA 92618"; without the state it gives "Irvine, 92618".
        	StringBuilder cityStateZip = new StringBuilder();
        	if(currentLocation.city !=null && currentLocation.city.length() > 0)
        		cityStateZip.append(currentLocation.city);
        	
        	if(currentLocation.state !=null && currentLocation.state.length() > 0){
        		cityStateZip.append(", ");
        		cityStateZip.append(currentLocation.state);
        	}
        	
        	// A space follows a written state, but a comma separates the zip when no state was
        	// written.
        	if(currentLocation.zip !=null && currentLocation.zip.length() > 0){
        		if(currentLocation.state !=null && currentLocation.state.length() > 0)
        			cityStateZip.append(" ");
        		else
        			cityStateZip.append(", ");
        			
        		cityStateZip.append(currentLocation.zip);
        	}
        	
        	city_state_zip.setText(cityStateZip.toString());
        	phone.setText(currentLocation.phone !=null ? currentLocation.phone : "");
        	
        } else if (currentClub != null) {
            club_name.setText(currentClub.name);
            // For a club, the location field holds the street line.
            street.setText(currentClub.location != null ? currentClub.location : "");

            // Same joining rules as the location branch above.
            StringBuilder cityStateZip = new StringBuilder();
            if(currentClub.city !=null && currentClub.city.length() > 0)
            	cityStateZip.append(currentClub.city);
            
            if(currentClub.state !=null && currentClub.state.length() > 0){
            	cityStateZip.append(", ");
            	cityStateZip.append(currentClub.state);
            }
            
            if(currentClub.zip !=null && currentClub.zip.length() > 0){
            	if(currentClub.state !=null && currentClub.state.length() > 0)
            		cityStateZip.append(" ");
            	else
            		cityStateZip.append(", ");
            	
            	cityStateZip.append(currentClub.zip);
            }
            
            city_state_zip.setText(cityStateZip.toString());
            phone.setText(currentClub.phone != null ? currentClub.phone : "");

            // Only the club branch sets an image; the location branch leaves the icon as the
            // layout defines it. An exception from the loader is printed and the icon is left
            // unchanged.
            if (currentClub.image != null && currentClub.image.length() > 0) {
                try {
                    imageLoader.displayImage(currentClub.image, club_icon);
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                club_icon.setImageResource(R.drawable.default_club_icon);
            }
        }

        return rootView;
    }

    /**
     * Asks to use the device location. Allow stores 1 in AppPrefs, pops the back stack and opens
     * merchants; Decline stores 0, pops and opens the state list. Each button dismisses the dialog
     * first.
     */
    private void showGPSUsingConfirmation() {
        final TwoButtonsDialog dialog = TwoButtonsDialog.newInstance("Wahoo's would like to use your current location", "Allow", "Decline");
        dialog.show(parentActivity.getSupportFragmentManager(), "TwoButtonsPopup");
        dialog.setOnLeftButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                AppPrefs.setAllowUseGpsPos(parentActivity, 1);
                ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
                ScreenNavigator.showMerchants(parentActivity,true);
            }
        });
        dialog.setOnRightButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                AppPrefs.setAllowUseGpsPos(parentActivity, 0);
                ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
                ScreenNavigator.showStates(parentActivity);
            }
        });
    }

    /**
     * Expects invited_by_array to stay index-aligned with clubs_array, so both lose the same
     * index. Clubs are matched by id, and a club not in the list removes nothing. Afterwards
     * invited_by and invitedClub point at the new head; when the list is empty they keep their old
     * values.
     */
    final void removeProcessedClubAndUser(Club inputClub) {
        if (invited == null || inputClub == null || invited.clubs_array == null) return;

        int index = -1;
        for (int i = 0; i < invited.clubs_array.size(); i++) {
            if (invited.clubs_array.get(i).id == inputClub.id) {
                index = i;
                break;
            }
        }

        if (index >=0) {
            invited.clubs_array.remove(index);
            invited.invited_by_array.remove(index);
        }

        if (invited.clubs_array.size() > 0) {
            invited.invited_by = invited.invited_by_array.get(0);
            invited.invitedClub = invited.clubs_array.get(0);
        }
    }

    /**
     * This task joins current user to the club
     */
    class JoinClubTask extends AsyncTask<Void, Void, String> {

        /**
         * Returns null on success or the APIError message on failure. A club without a positive id
         * skips every call and also returns null, which onPostExecute treats as success. The steps
         * run in order: join the club, accept the inviter, then fetch the current user and club
         * list into App so the rest of the app sees the new membership.
         */
        @Override
        protected String doInBackground(Void... voids) {
            if (currentClub != null && currentClub.id > 0) {
                try {
                    // One token is fetched and reused by every call below.
                    String token = APIServicesHelper.getAccessToken(parentActivity);
                    APIServicesHelper.addClubMember(parentActivity, currentClub.id, token);
                    // accepting the invitation makes the inviter a friend (APIServicesHelper.acceptFriendInvite)
                    if (invited != null && invited.invited_by != null)
                        APIServicesHelper.acceptFriendInvite(parentActivity, (int) invited.invited_by.id, token);
                    User user = APIServicesHelper.getCurrentUser(parentActivity, token);
                    App app = (App)parentActivity.getApplication();
                    java.util.ArrayList<Club> clubs = APIServicesHelper.getClubs(parentActivity, token);
                    app.setClubs(clubs);
                    ((App) parentActivity.getApplication()).setCurrentUser(user);
                } catch (APIError error) {
                    return error.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // On error the screen stays open, so the user can tap Join again.
            if (error != null) {
                showToast(error);
            } else {
                // Success mirrors No thanks: reload the session, drop this club from the
                // invitation, close this screen and move on to the next invited club or store
                // selection.
                parentActivity.getUserSession().loadData();
                removeProcessedClubAndUser(currentClub);
                stepBackFragment();
                if (invited != null && invited.clubs_array != null && invited.clubs_array.size() > 0) {
                    ScreenNavigator.showJoinInvitedClub(parentActivity, invited);
                } else {
                    ScreenNavigator.showSelectStore(parentActivity);
                }
            }
        }
    }
}
