/*
 * Shows the ski report locations of one state or province as a list and lets the user open a
 * location's report. onAttach restores the last chosen state and location from AppPrefs and
 * registers a refresh listener. onCreateView then replaces both with the creation arguments when a
 * bundle exists, and inflates the layout. onResume either starts LoadLocationsTask, which fills
 * resorts off the main thread and then calls updateLocationsUI, or redraws directly from an
 * already loaded list. updateLocationsUI binds the list and also rewires the activity's shared
 * back and submit buttons for this screen.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.ResortAdapter;
import com.pelvafen.app.model.Resort;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

/**
 * Displays a list of ski report Locations to choose from
 *
 */
public class ReportsSkiFragment extends BaseFragment
{
    /**
     * Bundle keys written by getInstance and read back in onCreateView.
     */
    private static final String REPORTS_STATE_KEY = "REPORTS_STATE_KEY";
    private static final String REPORTS_LOCATION_KEY = "REPORTS_LOCATION_KEY";
    private static final String GROUP_FILTER_KEY = "GROUP_FILTER_KEY";

    /**
     * Stays null until a load succeeds; onResume uses null to decide whether to fetch.
     */
    ArrayList<Resort> resorts;
    ResortAdapter resortsAdapter;
    /**
     * Sent as the report type in the location request.
     */
    String currentReportsType = "ski";
    String currentState;
    String currentLocation; //can be null
    private int locationsGroup = 3;

    //Views
    private View view;
    private ListView list;
    private TextView more_info;

    /**
     * Creation method
     *
     * @param stateName
     * @param locationName
     * @param locationGroupFilter group filter
     */
    public static ReportsSkiFragment getInstance(String stateName, String locationName, int locationGroupFilter)
    {
        // Every argument goes into the arguments bundle, so the values are restored from it when
        // the fragment is recreated.
        ReportsSkiFragment fragment = new ReportsSkiFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REPORTS_STATE_KEY, stateName);
        bundle.putString(REPORTS_LOCATION_KEY, locationName);
        bundle.putInt(GROUP_FILTER_KEY, locationGroupFilter);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Store instance variables
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        Bundle bundle = this.getArguments();
        if( bundle != null )
        {
            // onAttach has already set these from AppPrefs, but getString returns null for a
            // missing or null entry, so any arguments bundle replaces the stored values, even with
            // null.
            currentState = bundle.getString(REPORTS_STATE_KEY);
            currentLocation = bundle.getString(REPORTS_LOCATION_KEY);
            // getInstance always stores this key, so the fallback of 3 applies only to a bundle
            // built elsewhere.
            locationsGroup = bundle.getInt(GROUP_FILTER_KEY, 3);
        }

        parentActivity.showMenuButton();
        parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE); //show back button
        view = inflater.inflate(R.layout.reports_list, viewGroup, false);
        initTitlePanel(view, getStringFromActivityContext(R.string.wahoos_ski_report));

        list = (ListView) findById(view, R.id.main_panel_list);
        more_info = (TextView)findById(view, R.id.more_info);

        more_info = (TextView)findById(view, R.id.more_info);
        // LinkMovementMethod makes links in the info text respond to taps.
        more_info.setText(R.string.more_info_ski_reports);
        more_info.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A failed load leaves resorts null, because the exception is thrown before the
        // assignment, so the next resume tries again. A fragment that already has a list only
        // rebinds it.
        if( resorts == null )
        {
            new LoadLocationsTask(this).execute();
        }
        else updateLocationsUI();
    }

    /**
     * Sets up the submit button to go back to the feeds selection
     */
    private void updateSubmitButtonAction()
    {
        parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
        parentActivity.getSubmitButtonRight().setText("Feeds");
        parentActivity.getSubmitButtonRight().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Clear previously stored selections
                currentState = null;
                currentLocation = null;
                AppPrefs.setSkiReportsSelectedState( parentActivity, null );
                AppPrefs.setSkiReportsSelectedLocation( parentActivity, null );

                //Go back to the top level ski report screen and choose the same feeds we're on right now
                ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
                // Reopens the state chooser for ski reports with group 3 and no preselected state
                // or location.
                ScreenNavigator.showReportStates(parentActivity, "ski", 3, null, null );
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        //Read previously chosen state and location
        currentState = AppPrefs.getSkiReportsSelectedState(activity);
        currentLocation = AppPrefs.getSkiReportsSelectedLocation(activity);

        // A refresh always starts a new network load, even when a list is already present.
        setRefreshListener( new RefreshListener()
        {
            @Override
            public void onRefreshEvent()
            {
                //Reload latest locations from the API
                new LoadLocationsTask(ReportsSkiFragment.this).execute();
            }
        });
    }

    /**
     * Updates the locations list of the selected state using the current state and locations
     */
    final void updateLocationsUI()
    {
        // The title is rebuilt from currentState, for example "Colorado Ski Reports".
        initTitlePanel(view, currentState + " Ski Reports");
        parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        parentActivity.getBackButtonLeft().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the location before closing means the previous screen receives no
                // location from this one.
                currentLocation = null;
                closeFragment();
            }
        });

        // A new adapter is built on each call, so a refresh replaces the whole list rather than
        // merging into it.
        resortsAdapter = new ResortAdapter(parentActivity, resorts, locationsGroup);
        list.setAdapter(resortsAdapter);
        list.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
            {
                Resort rsrt = (Resort) resortsAdapter.getItem(pos);
                // Only the state and the tapped resort's resort field are passed to the report
                // screen.
                ScreenNavigator.showSkiReportByRegion(parentActivity, currentState, rsrt.resort);
            }
        });

        updateSubmitButtonAction();
    }

    /**
     * Loads the locations for the chosen state/province
     */
    public static class LoadLocationsTask extends AsyncTask<Void, Void, String>
    {
        /**
         * The task writes its result straight into this fragment's resorts field instead of
         * returning it.
         */
        final ReportsSkiFragment fragment;

        public LoadLocationsTask(ReportsSkiFragment frag)
        {
            fragment = frag;
        }

        @Override
        protected void onPreExecute()
        {
            fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... args)
        {
            try
            {
                String accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
                // resorts is assigned only when the call returns without throwing.
                fragment.resorts = APIServicesHelper.getSkiReportLocations(fragment.parentActivity, fragment.currentReportsType, fragment.currentState, accessToken);
                return null;
            }
            catch( APIError exception )
            {
                Logger.logException(exception);
                // The message is returned as the task result. onPostExecute treats null as success
                // and any text as an error to show.
                return exception.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String errorMessage)
        {
            fragment.closeProgressDialog();
            if( errorMessage != null ) fragment.showToast(errorMessage);
            // Runs after both success and failure, so after an error the list is redrawn from
            // whatever resorts already holds.
            fragment.updateLocationsUI();
        }
    }
}
