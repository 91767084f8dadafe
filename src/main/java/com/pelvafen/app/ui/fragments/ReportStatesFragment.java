/*
 * Shows a two-level pick list for ski or surf report feeds: first the states, then the locations
 * in the chosen state, and each tap opens either a deeper instance of this same screen or a report
 * screen. The four getInstance values decide which level this instance shows, and onResume starts
 * the matching background load. Each load task stores its result in a fragment field and then
 * calls updateStatesUI, which rebuilds the adapter and click handler from those fields. Tapped
 * choices are saved through AppPrefs before navigating.
 */
package com.pelvafen.app.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.pelvafen.app.adapters.StateListAdapter;
import com.pelvafen.app.model.Report;
import com.pelvafen.app.model.Resort;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

public class ReportStatesFragment extends BaseFragment {

	/**
	 * Bundle keys for the four getInstance values; onCreateView reads them back under the same
	 * keys.
	 */
	private static final String REPORT_TYPE_KEY = "REPORT_TYPE_KEY";
	private static final String LOCATION_GROUP_KEY = "LOCATION_GROUP_KEY";
	private static final String REP_STATE_KEY = "REP_STATE_KEY";
	private static final String REP_LOCATION_KEY = "REP_LOCATION_KEY";
	

    private TextView more_info;
    private View view;
    
	private ListView list;
	StateListAdapter statesAdapter;
	List<String> statesList;
	/**
	 * Location lists for each report type; a null or empty surfLocationsList counts as not yet
	 * loaded and makes the surf screen fall back to the state list.
	 */
	List<Resort> skiLocationsList = null;
	List<String> surfLocationsList = null;
	ResortAdapter locationsAdapter;
	
	/**
	 * Stays "ski" only when the fragment has no arguments; with arguments but no type,
	 * onCreateView switches it to "california_surf_feed".
	 */
	String currentReportsType = "ski"; // ski or surf 
	/**
	 * On the ski flow, -1 makes a location tap open a report by row position, and any other value
	 * makes it use the resort name and open the report by region; onCreateView uses 3 when the key
	 * is absent.
	 */
	int currentLocationGroup = -1;
	String currentState;
	String currentLocation;
	
	/**
	 * A null stateName builds the state list, and a state with a null locationName builds that
	 * state's location list; for example ("california_surf_feed", 3, "Oregon", null) opens the
	 * surf locations of Oregon.
	 */
	public static ReportStatesFragment getInstance(String reportType, int locationGroup, String stateName, String locationName) {
		ReportStatesFragment f = new ReportStatesFragment();
		Bundle b = new Bundle();
		b.putString(REPORT_TYPE_KEY, reportType);
		b.putInt(LOCATION_GROUP_KEY, locationGroup);
		b.putString(REP_STATE_KEY, stateName);
		b.putString(REP_LOCATION_KEY, locationName);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		if (arguments != null) {
			currentReportsType = arguments.getString(REPORT_TYPE_KEY);
			if (currentReportsType == null) {
				currentReportsType = "california_surf_feed";
			}
			currentLocationGroup = arguments.getInt(LOCATION_GROUP_KEY, 3);
			currentState = arguments.getString(REP_STATE_KEY); 
			currentLocation = arguments.getString(REP_LOCATION_KEY);
		}
		
		view = inflater.inflate(R.layout.states_list, container, false);

		// Header buttons are cleared first so only the one chosen below shows: the menu button
		// when no state is set (top level), the back button on deeper levels.
		parentActivity.resetHeaderButtons();

		more_info = (TextView) findById(view, R.id.more_info);
		if ("ski".equals(currentReportsType)) {
			initTitlePanel(view, "Ski Feeds");
			if (currentState == null)
				parentActivity.showMenuButton();
			else
				parentActivity.showBackButton();
			more_info.setText(R.string.more_info_ski_reports);
			// LinkMovementMethod makes links in the info text respond to taps.
			more_info.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			if (currentState == null) {
				parentActivity.showMenuButton();
				initTitlePanel(view, "Surf Feeds");
			} else {
				parentActivity.showBackButton();
				initTitlePanel(view, currentState + " Surf Feeds");
			}
			more_info.setText(R.string.more_info_reports);
			more_info.setMovementMethod(LinkMovementMethod.getInstance());
		}

		list = (ListView) findById(view, R.id.main_panel_list);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Ski always reloads the state list and lets updateStatesUI choose states or locations
		// from currentState. Surf loads states only at the top level while none are cached,
		// otherwise loads the state's locations unless a non-empty list is already held, in which
		// case it only redraws.
		if ("ski".equals(currentReportsType)) {
			(new LoadStatesTask()).execute();
		} else {
			if (currentState == null && statesList == null) {
				(new LoadStatesTask()).execute();
			} else {
				if (surfLocationsList == null || surfLocationsList.size() == 0) {
					(new LoadLocationsTask()).execute();
				} else {
					updateStatesUI();
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from whatever the load tasks left in the fields; each branch installs its
	 * own adapter, gray one-pixel divider and click handler, replacing the previous ones.
	 */
	final void updateStatesUI() {
		if ("ski".equals(currentReportsType)) {
			if (currentState == null) {
				statesAdapter = new StateListAdapter(parentActivity, statesList);
				list.setAdapter(statesAdapter);
				list.setDivider(new ColorDrawable(Color.GRAY));
				list.setDividerHeight(1);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				   @Override
				   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					   if (statesAdapter != null) {
						   // The tapped state is saved and a new ski screen for it opens with
						   // group -1, so its location taps open reports by position.
						   currentState = (String) statesAdapter.getItem(position);
						   AppPrefs.setSkiReportsSelectedState(parentActivity, currentState);
						   ScreenNavigator.showReportStates(parentActivity, "ski", -1, currentState, null);
					   }
				   }
			   });
			} else {
				// When a location is already set, this branch rebuilds nothing and the list stays
				// as it was.
				if (currentLocation == null) {
					initTitlePanel(view, currentState + " Ski Feeds");
					locationsAdapter = new ResortAdapter(parentActivity, skiLocationsList, currentLocationGroup);
					list.setAdapter(locationsAdapter);
					list.setDivider(new ColorDrawable(Color.GRAY));
					list.setDividerHeight(1);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
					   @Override
					   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						   // Group -1 passes the row position and currentLocation as it stands to
						   // showSkiReport; other groups first read the resort name from the
						   // tapped row, save it, and open the report by region.
						   if (currentLocationGroup == -1) {
							   ScreenNavigator.showSkiReport(parentActivity, currentState, currentLocation, position);
						   } else {
							   if (locationsAdapter != null) {
								   currentLocation = ((Resort)locationsAdapter.getItem(position)).resort;
							   }
							   AppPrefs.setSkiReportsSelectedLocation(parentActivity, currentLocation);

							   ScreenNavigator.showSkiReportByRegion(parentActivity, currentState, currentLocation);
						   }
					   }
				   });
				}
			}			
		} else {
			// No surf locations means the top level, so states are listed; a tap opens a new surf
			// screen for that state with group 3, whose onResume then loads that state's
			// locations.
			if (surfLocationsList == null || surfLocationsList.size() == 0) {
				statesAdapter = new StateListAdapter(parentActivity, statesList);
				list.setAdapter(statesAdapter);
				list.setDivider(new ColorDrawable(Color.GRAY));
				list.setDividerHeight(1);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				   @Override
				   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					   if (statesAdapter != null) {
						   currentState = (String) statesAdapter.getItem(position);
						   AppPrefs.setReportsSelectedState(parentActivity, currentState);
						   ScreenNavigator.showReportStates(parentActivity, "california_surf_feed", 3, currentState, null);
					   }
				   }
			   });
			} else {
				// Surf locations are plain strings, so the same StateListAdapter type lists them;
				// a tap saves the location and opens its surf report.
				statesAdapter = new StateListAdapter(parentActivity, surfLocationsList);
				initTitlePanel(view, currentState + " Surf Feeds");
				list.setAdapter(statesAdapter);
				list.setDivider(new ColorDrawable(Color.GRAY));
				list.setDividerHeight(1);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				   @Override
				   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					   if (statesAdapter != null) {
						   currentLocation = (String) statesAdapter.getItem(position);
						   AppPrefs.setReportsSelectedLocation(parentActivity, currentLocation);
						   
						   ScreenNavigator.showSurfReport(parentActivity, currentState, currentLocation, false);
					   }
				   }
			   });
			}
		}
	}

	/**
	 * Fetches the locations of currentState for the current report type on a worker thread,
	 * filling skiLocationsList or surfLocationsList.
	 */
	public class LoadLocationsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}
		@Override
		protected String doInBackground(Void... params) {
			// An APIError is logged and its message returned instead of thrown so onPostExecute
			// can show it; the target list then keeps its previous value.
			String err = null;

			try {
				String accessToken = APIServicesHelper.getAccessToken(parentActivity);
				if ("ski".equals(currentReportsType)) {
					skiLocationsList = APIServicesHelper.getSkiReportLocations(parentActivity, currentReportsType, currentState, accessToken);
				} else {
					surfLocationsList = APIServicesHelper.getReportLocations(parentActivity, currentReportsType, currentState, accessToken);
				}
			} catch (APIError e) {
				Logger.logException(e);
				err = e.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			hideTitlePanelProgressIndicator();
			
			if (err != null) {
				showToast(err);
			} 
			// The list is redrawn even after an error, from whatever the fields still hold.
			updateStatesUI();
		}

	}

	/**
	 * Fetches the reports for currentState and currentLocation and keeps only the first, which is
	 * then opened as a ski report.
	 */
	public class LoadReportTask extends AsyncTask<Void, Void, String> {

		ArrayList<Report> reports = null;
		Report report = null;
		
		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}
		@Override
		protected String doInBackground(Void... params) {
			String err = null;

			try {
				String accessToken = APIServicesHelper.getAccessToken(parentActivity);
				reports = APIServicesHelper.getReports(parentActivity, currentReportsType, 
						currentState, currentLocation, accessToken);
				if (reports != null && reports.size() > 0)
					report = reports.get(0);
			} catch (APIError e) {
				Logger.logException(e);
				err = e.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			hideTitlePanelProgressIndicator();
			
			if (err != null) {
				showToast(err);
			}
			// An error leaves report null, so the user sees the error toast followed by "Report
			// not found"; an empty result gives only the latter.
			if (report != null) {
				ScreenNavigator.showSkiReportFor(parentActivity, report);
			} else {
				showToast("Report not found");
			}
		}

	}

	/**
	 * Fetches the state names for currentReportsType into statesList, then shows errors and
	 * redraws the same way as LoadLocationsTask.
	 */
	public class LoadStatesTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}
		@Override
		protected String doInBackground(Void... params) {
			String err = null;

			try {
				String accessToken = APIServicesHelper.getAccessToken(parentActivity);
				statesList = APIServicesHelper.getReportStates(parentActivity, currentReportsType, accessToken);
			} catch (APIError e) {
				Logger.logException(e);
				err = e.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			hideTitlePanelProgressIndicator();
			
			if (err != null) {
				showToast(err);
			} 
			updateStatesUI();
		}

	}
}
