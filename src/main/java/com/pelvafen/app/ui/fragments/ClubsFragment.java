/*
 * Shows the member's clubs as a list, filtered to either stores or social clubs by a boolean
 * passed through the fragment arguments. onCreateView reads that flag, picks the title and which
 * action buttons are visible, and takes the club list held on the App object; onResume then
 * renders it through updateUI. The list is replaced in two ways: the social club search screen
 * reports a change, or a refresh event runs LoadClubsTask, which fetches clubs from the web
 * service, stores them back on the App object and renders again. clubsList is the state all these
 * paths share.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.ClubListAdapter;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

/**
 * Implements the search screen's callback so that screen can tell this list to reload.
 */
public class ClubsFragment extends BaseFragment implements ClubsSocialSearchFragment.OnSocialClubListChangedListener {

    /**
     * Argument key for the stores-only flag, read back in onCreateView.
     */
    private static final String SHOW_STORES_ONLY = "SHOW_STORES_ONLY";

    ArrayList<Club> clubsList;
    private ListView list;
    ClubListAdapter clubsAdapter;
    private TextView no_records_text;
    private Button create_new_club;

    private Button join_store_club;

    private Button find_social_club;

    /**
     * True shows stores (privateFlag 0 or -1) and false shows social clubs (privateFlag 1); it
     * stays false when no arguments are set.
     */
    boolean isStoresOnly;


    /**
     * The flag travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static ClubsFragment getInstance(boolean isStoresOnly) {
        ClubsFragment f = new ClubsFragment();
        Bundle b = new Bundle();
        b.putBoolean(SHOW_STORES_ONLY, isStoresOnly);
        f.setArguments(b);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Without arguments isStoresOnly keeps its default of false, so the social club view is
        // shown.
        if(b != null) {
            isStoresOnly = b.getBoolean(SHOW_STORES_ONLY);
        }

        parentActivity.resetHeaderButtons();
        parentActivity.getHeaderPanel().setVisibility(View.VISIBLE);

        View v = inflater.inflate(R.layout.my_clubs, container, false);

        if(isStoresOnly) {
            initTitlePanel(v, getStringFromActivityContext(R.string.my_stores));
        }
        else {
            initTitlePanel(v, getStringFromActivityContext(R.string.my_social_clubs));
        }


        list = findById(v, R.id.main_panel_list);

        no_records_text = findById(v, R.id.no_records_text);

        join_store_club = findById(v, R.id.join_store_club);
        find_social_club = findById(v, R.id.find_social_club);
        create_new_club = findById(v, R.id.create_new_club);

        // The shared list may be null, which updateUI handles the same way as an empty list.
        clubsList = ((App)parentActivity.getApplication()).getClubs();


        join_store_club.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScreenNavigator.showSelectStoreOrClub(parentActivity,false);
            }
        });

        create_new_club.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isStoresOnly) {
                    ScreenNavigator.showCreateClub(parentActivity);
                }
                else {
                    ScreenNavigator.showCreateSocialClub(parentActivity);
                }
            }
        });


        find_social_club.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registers this fragment on the search screen returned by the navigator, so
                // onSocialClubListChanged runs when that screen's list changes.
                ScreenNavigator.showSearchSocialClubs(parentActivity).setOnSocialClubListChangedListener(ClubsFragment.this);
            }
        });


        // Each mode shows its own buttons: stores get only the join button, while social clubs get
        // the create and find buttons.
        if(isStoresOnly) {
            join_store_club.setVisibility(View.VISIBLE);
            create_new_club.setVisibility(View.GONE);
            find_social_club.setVisibility(View.GONE);
        }
        else {
            create_new_club.setVisibility(View.VISIBLE);
            find_social_club.setVisibility(View.VISIBLE);
            join_store_club.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode applies only while this screen is in front; onPause switches back to pan.
        AppUtils.setAdjustResize(parentActivity);
        // Renders again on every resume, so changes made elsewhere to the list on the App object
        // appear here.
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setAdjustPan(parentActivity);
    }


    @Override
    public void onSocialClubListChanged() {
        // A null list from the App object is ignored, and the current list stays on screen.
        ArrayList<Club> list = ((App)parentActivity.getApplication()).getClubs();
        if(list != null) {
            clubsList = list;
            updateUI();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The refresh listener is set at attach time, so a refresh event reloads clubs from the
        // server.
        setRefreshListener(new RefreshListener() {

            @Override
            public void onRefreshEvent() {
                LoadClubsTask task = new LoadClubsTask();
                task.execute();
            }
        });
    }


    /**
     * Builds a new adapter on each call from the filtered list. The empty check looks at the
     * unfiltered list, so if clubs exist but none match the mode, the list is shown with no rows
     * instead of the no-records text.
     */
    final void updateUI() {
        if (clubsList!=null && clubsList.size() > 0) {
            clubsAdapter = new ClubListAdapter(parentActivity, getFilteredClubList(isStoresOnly));
            list.setVisibility(View.VISIBLE);
            no_records_text.setVisibility(View.GONE);
            list.setBackgroundResource(R.color.white);
            list.setAdapter(clubsAdapter);

            list.setDivider(new ColorDrawable(Color.GRAY));
            list.setDividerHeight(1);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is looked up through the adapter, so positions index the filtered
                    // list, not clubsList.
                    Club club = (Club) clubsAdapter.getItem(position);
                    if(club != null) {
                        if(isStoresOnly) {
                            // The club id is cast to int before it is passed to the navigator.
                            ScreenNavigator.showClubById((FragmentActivity)parentActivity, (int)club.id);
                        }
                        else {
                            ScreenNavigator.showSocialClubById((FragmentActivity)parentActivity, (int)club.id);
                        }
                    }
                }
            });
        }
        else {
            list.setVisibility(View.GONE);
            no_records_text.setVisibility(View.VISIBLE);
            no_records_text.setText(getStringFromActivityContext(R.string.no_purchases));
        }
    }

    /**
     * Example: clubs with privateFlag 1, 0, -1 and 2 give two clubs (0 and -1) in stores mode and
     * one (1) in social mode; the club with 2 appears in neither.
     */
    private ArrayList<Club> getFilteredClubList(boolean isStoresOnly) {
        ArrayList<Club> list = new ArrayList<Club>();
        for(Club c: clubsList) {
            if(isStoresOnly) {
                if(c.privateFlag == 0 || c.privateFlag == -1) {
                    list.add(c);
                }
            }
            else {
                if(c.privateFlag == 1) {
                    list.add(c);
                }
            }
        }
        return list;
    }


    /**
     * Shows a progress dialog, fetches the access token and then the club list off the main
     * thread, and renders the result on the main thread.
     */
    public class LoadClubsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(getStringFromActivityContext(R.string.saving));
        }

        @Override
        protected String doInBackground(Void... params) {
            String error = null;
            try {
                String accessToken = APIServicesHelper.getAccessToken(parentActivity);
                // The fetched list replaces clubsList and is saved on the App object, so later
                // resumes and other screens see it.
                clubsList = APIServicesHelper.getClubs(parentActivity, accessToken);
                ((App)parentActivity.getApplication()).setClubs(clubsList);
            }
            catch(Exception e) {
                Logger.logException(e);
                // A null return means success; an exception whose message is null also shows no
                // toast.
                error = e.getMessage();
            }
            return error;
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            closeProgressDialog();
            if(errorMsg != null) {
                showToast(errorMsg);
            }
            parentActivity.hideProgress();
            // Runs even after a failure and renders whatever clubsList holds at that point.
            updateUI();
        }
    }
}
