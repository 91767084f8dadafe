/*
 * Lists club locations so the user can either join clubs or, when the fragment was built for a
 * given user, invite that user into one club. getInstance puts the user into the arguments, and
 * onCreateView reads it back, sets up the top bar from isFirstLaunch and wires the join button to
 * JoinClubsTask or SendFriendInviteTask. The first onResume starts LoadLocationsTask, which
 * fetches locations and the user's clubs in the background. That task drops locations with no club
 * or with a club the user already belongs to, sets a distance on each remaining location and sorts
 * them. refreshLocationsUI then binds a multi-select adapter, sets the skip button's visibility
 * and, on a first launch, opens the promo screen once. setFirstLaunch has to be called before the
 * fragment is attached, because onAttach and onCreateView read the flag.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pelvafen.app.adapters.LocationAdapter;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.LocationGoogleAPI;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectStoreFragment extends BaseFragment {

    /**
     * When non-null the fragment is in invite mode: the button sends an invite for this user
     * instead of joining clubs.
     */
    User targetUser = null;
    /**
     * Set from the first selected location just before SendFriendInviteTask runs, which reads its
     * id.
     */
    Club targetClub = null;
    private static final String PARENT_USER_KEY = "PARENT_USER_KEY";

    private ListView list;
    ArrayList<Club> clubs;
    ArrayList<Location> locations;
    /**
     * Null until a load succeeds; while it is null, refreshLocationsUI binds no adapter.
     */
    private ArrayList<Location> filteredLocations;
    LocationAdapter locationAdapter;
    private Button skip_btn, join_btn;

    boolean isFirstLaunch = false;
    /**
     * Ensures the promo screen opens at most once per fragment instance, even across repeated
     * resumes.
     */
    private boolean isPromoShown = false;
    /**
     * Set during filtering when any fetched location's club is one the user already belongs to; it
     * makes the skip button visible on a first launch.
     */
    private boolean isAlreadyMemberOfCorpClub = false;

    /**
     * The user travels as a Serializable argument, so it survives the system recreating the
     * fragment through the no-argument constructor.
     */
    public static SelectStoreFragment getInstance(User user) {
        SelectStoreFragment selectStoreFragment = new SelectStoreFragment();

        Bundle args = new Bundle();
        args.putSerializable(PARENT_USER_KEY, user);
        selectStoreFragment.setArguments(args);

        return selectStoreFragment;
    }

    /**
     * Invoked by the system to build the fragment's view. Called when the fragment is
     * first displayed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only fills the field when it is empty, so an already set user is kept when the view is
        // rebuilt.
        if(getArguments() != null && targetUser == null) {
            targetUser = (User)getArguments().getSerializable(PARENT_USER_KEY);
        }

        // Disable sliding panel.
        parentActivity.closeDrawer();

        // On a first launch the sliding menu is disabled, so the user leaves only by joining or
        // skipping.
        parentActivity.getSlidingMenu().setEnabled(!isFirstLaunch); // enable/disable left
        // Inflate the fragment
        View rootView;
        rootView = inflater.inflate(R.layout.select_store, container, false);

        // On a first launch the right-hand top button becomes a skip button in place of the back
        // button and logo.
        if(isFirstLaunch) {
            skip_btn = (Button) findById(rootView, R.id.back_btn_right);
            skip_btn.setText(getString(R.string.skip_label));
            skip_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Skipping pops this fragment and routes to the home menu entry, the same exit
                    // a successful join takes.
                    ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
                    parentActivity.getDrawer().onMenuSelected("Home");
                }
            });
        } else {
            initBackBtn(rootView);
            initTopBarLogo(rootView);

            // enable sliding panel.
            parentActivity.openDrawer();
        }

        join_btn = (Button) findById(rootView, R.id.join_btn);

        if(targetUser != null) {
            join_btn.setText(R.string.send_invite);
        } else {
            join_btn.setText(R.string.join_label);
        }

        join_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The adapter exists only after the locations have loaded, so clicks before that
                // are ignored.
                if(locationAdapter == null) return;

                // Both branches require at least one selection. Invite mode then uses one club,
                // while join mode passes the whole selection to the task.
                if(targetUser != null) {
                    List<Location> selectedLocations = locationAdapter.getSelectedLocations();

                    if(selectedLocations == null || selectedLocations.size() <= 0) {
                        showToast("At least one club must be selected.");
                    } else {
                        targetClub = selectedLocations.get(0).club; // only the first selected club is used
                        new SendFriendInviteTask().execute();
                    }
                } else {
                    List<Location> selectedLocations = locationAdapter.getSelectedLocations();

                    if(selectedLocations == null || selectedLocations.size() <= 0) {
                        showToast("At least one club must be selected.");
                    } else {
                        new JoinClubsTask(selectedLocations).execute();
                    }
                }
            }
        });

        // Obtain handles to UI objects
        list = (ListView) findById(rootView, R.id.main_panel_list);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Disable left panel for default clubs selection.
        if(isFirstLaunch) {
            parentActivity.closeDrawer();
        } else {
            parentActivity.openDrawer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(locations == null) {
            new LoadLocationsTask().execute();
        } else
            refreshLocationsUI();
    }

    /**
     * Called after each load and on each later resume. It rebuilds the adapter from
     * filteredLocations, so earlier ticks are cleared.
     */
    final void refreshLocationsUI() {

        if(filteredLocations!= null) {
            locationAdapter = new LocationAdapter(
                    parentActivity,
                    filteredLocations);

            locationAdapter.setMultiSelect(true);
            list.setAdapter(locationAdapter);
        }

        // skip_btn is only assigned on a first launch. A new user with no club among the listed
        // ones therefore sees no skip button and must join one.
        if(skip_btn != null) {
            if(isAlreadyMemberOfCorpClub || !isFirstLaunch)
                skip_btn.setVisibility(View.VISIBLE);
            else
                skip_btn.setVisibility(View.GONE);
        }

        // Open Promo modal.
        if(isFirstLaunch && !isPromoShown) {
            isPromoShown = true;
            ScreenNavigator.showPromoCode(parentActivity);
        }
    }

    /**
     * Runs on the background thread from LoadLocationsTask and needs both locations and clubs
     * already fetched. For example, with location clubs of ids 3, 0 and 7 and user clubs {7}: id 0
     * is dropped for not being positive, 7 is dropped as already joined and sets
     * isAlreadyMemberOfCorpClub, and only 3 remains.
     */
    final void filterLocationsWithClub() {
        filteredLocations = new ArrayList<>();

        for(Location currentLocation : locations) {
            boolean alreadyMember = isAlreadyMember(currentLocation.club);

            if (currentLocation.club != null && currentLocation.club.id > 0 && !alreadyMember) {
                filteredLocations.add(currentLocation);
            }

            if(alreadyMember) {
                isAlreadyMemberOfCorpClub = true;
            }
        }

        LocationUtils.getBestLastKnownLocation(parentActivity);
        // One object is reused for every location. Each distance is computed before the
        // coordinates are overwritten, so reusing it is sufficient.
        LocationGoogleAPI currentLatLng = new LocationGoogleAPI();

        for(Location filteredLocation : filteredLocations) {
            currentLatLng.latitude = filteredLocation.latitude;
            currentLatLng.longitude = filteredLocation.longitude;

            // Calc distance to this location.
            filteredLocation.distance = LocationUtils.distanceTo(currentLatLng);
        }

        // Orders the list by Location's own compareTo, which the Location type must provide for
        // Collections.sort.
        Collections.sort(filteredLocations);
    }

    /**
     * Membership is matched by club id only. A location without a club counts as not joined.
     */
    private boolean isAlreadyMember(Club targetClub) {

        if(targetClub == null) return false;

        for(Club club : clubs) {
            if(club.id == targetClub.id) {
                return true;
            }
        }

        return false;
    }

    // AsyncTask to join clubs.
    class JoinClubsTask extends AsyncTask<Void, Void, String> {
        private List<Location> locationsToJoin;
        private List<Club> clubsToJoin;

        JoinClubsTask(List<Location> locationsToJoin) {
            this.locationsToJoin = locationsToJoin;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getStringFromActivityContext(R.string.saving));
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // An empty selection returns null, which onPostExecute treats as success.
            if(locationsToJoin == null || locationsToJoin.size() <= 0) return null;

            try {
                clubsToJoin = new ArrayList<>();

                for(Location location : locationsToJoin) {
                    // Mirrors the filter used for the list: only clubs with a positive id are sent
                    // to the API.
                    if(location.club != null && location.club.id > 0) {
                        clubsToJoin.add(location.club);
                    }
                }

                String authToken = APIServicesHelper.getAccessToken(parentActivity);
                APIServicesHelper.joinClubs(parentActivity, clubsToJoin, authToken);

                // Update current user.
                User user = APIServicesHelper.getCurrentUser(parentActivity, authToken);
                ArrayList<Club> allClubs = APIServicesHelper.getClubs(parentActivity, authToken);

                App app = (App) parentActivity.getApplication();
                app.setClubs(allClubs);
                app.setCurrentUser(user);
            } catch(APIError e) {
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            closeProgressDialog();

            if(errorMessage != null) {
                showToast(errorMessage);
            } else {
                showToast("Success");
                // Reloads the session's data before leaving, so the next screen reflects the
                // joined clubs.
                parentActivity.getUserSession().loadData();

                ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
                parentActivity.getDrawer().onMenuSelected("Home");
            }
        }
    }

    // AsyncTask to load locations and clubs.
    final class LoadLocationsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String errorMessage = null;

            try {
                String authToken = APIServicesHelper.getAccessToken(parentActivity);
                // Locations are fetched first and clubs second, because filterLocationsWithClub
                // needs both lists.
                locations = APIServicesHelper.getLocations(parentActivity, authToken);

                // Load clubs as well.
                clubs = APIServicesHelper.getClubs(parentActivity, authToken);

                // Filter and sort
                filterLocationsWithClub();
            } catch(APIError e) {
                Logger.logException(e);
                errorMessage = e.getMessage();
            }

            return errorMessage;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // Close loader banner.
            closeProgressDialog();

            // Show error message.
            if(errorMessage != null) {
                showToast(errorMessage);
            }

            // Runs after an error too, so the skip button and promo logic still apply even when no
            // list could be built.
            refreshLocationsUI();
        }
    }// ~AsyncTask

    /**
     * Run asynchronous task to send invite.
     */
    public class SendFriendInviteTask extends AsyncTask<Void, Void, String> {

        private ArrayList<User> selectedUsersToInvite;

        public SendFriendInviteTask() {
            // Each task instance starts with an empty list, so executing a new task never resends
            // to earlier users.
            selectedUsersToInvite = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getStringFromActivityContext(R.string.sending));
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String errorMessage = null;

            try {
                String authToken = APIServicesHelper.getAccessToken(parentActivity);

                // Only the target user is invited.
                selectedUsersToInvite.add(targetUser);

                APIServicesHelper.inviteFriendsIntoClub(
                        parentActivity, selectedUsersToInvite, (int) targetClub.id, "", authToken);
            } catch(APIError e) {
                Logger.logException(e);
                errorMessage = e.getMessage();
            }

            return errorMessage;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            closeProgressDialog();

            if(errorMessage != null) {
                showToast(errorMessage);
            } else {
                // On success the fragment stays open, so further invites can be sent from the same
                // list.
                showToast(getStringFromActivityContext(R.string.invitation_sent));
            }
        }
    }// ~SendFriendInviteTask

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    /**
     * Read in onAttach and onCreateView, so it must be set before the fragment is added to take
     * effect there.
     */
    public void setFirstLaunch(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
    }

}
