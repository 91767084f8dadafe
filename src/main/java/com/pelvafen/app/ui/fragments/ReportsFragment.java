/*
 * Shows the surf reports for one state and location, or the list of locations in that state while
 * no location is chosen. State and location are first read from AppPrefs in onAttach, then
 * replaced by the fragment arguments in onCreateView, which runs later. onResume picks which
 * background task to run; each task stores its result in a field and calls the matching update
 * method, which rebuilds the list and the header's right-hand "Feeds" button. Tapping a location
 * saves it and opens its surf report, and tapping a report opens that report.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.ReportAdapter;
import com.pelvafen.app.adapters.StateListAdapter;
import com.pelvafen.app.model.Report;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.List;

public class ReportsFragment extends BaseFragment {

	/**
	 * Bundle keys written by getInstance and read back in onCreateView.
	 */
	private static final String REPORTS_LOCATION_KEY = "REPORTS_LOCATION_KEY";
	private static final String REPORTS_STATE_KEY = "REPORTS_STATE_KEY";
	private static final String REPORTS_MAIN_PAGE_KEY = "REPORTS_MAIN_PAGE_KEY";
	
    private TextView more_info;
    private View view;
    
	private StateListAdapter statesAdapter;
	
	private ListView list;
	/**
	 * Row the report list scrolls to each time it is rebuilt; starts at 0.
	 */
	private int currentListPos = 0;
	StateListAdapter locationsAdapter;
	List<String> locationsList;
	ReportAdapter reportsAdapter;
	List<Report> reportList;
	
	/**
	 * Report type sent with every API call made from this screen.
	 */
	String currentReportsType = "california_surf_feed";
	String currentState;
	String currentLocation;
	private boolean isMainPage = true;
	
	public static ReportsFragment getInstance(String stateName, String locationName, boolean isMainPage) {
		ReportsFragment f = new ReportsFragment();
		Bundle b = new Bundle();
		b.putString(REPORTS_STATE_KEY, stateName);
		b.putString(REPORTS_LOCATION_KEY, locationName);
		b.putBoolean(REPORTS_MAIN_PAGE_KEY, isMainPage);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		if (arguments != null) {
			// These overwrite the values onAttach read from prefs; getInstance always stores both
			// keys, so a null passed to it replaces a saved value.
			currentState = arguments.getString(REPORTS_STATE_KEY);
			currentLocation = arguments.getString(REPORTS_LOCATION_KEY);
			isMainPage = arguments.getBoolean(REPORTS_MAIN_PAGE_KEY);
		}
		
		parentActivity.resetHeaderButtons();
		// Top-level screens get the menu button and others the back button; updateLocationsUI
		// later switches to the menu button.
		if (isMainPage) {
			parentActivity.showMenuButton();
		} else
			parentActivity.showBackButton();

		view = inflater.inflate(R.layout.reports_list, container, false);

		initTitlePanel(view, getStringFromActivityContext(R.string.wahoos_surf_report));

		list = (ListView) findById(view, R.id.main_panel_list);

		more_info = (TextView) findById(view, R.id.more_info);
		more_info.setText(R.string.more_info_reports);
		more_info.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// No location means the location list is needed. Otherwise reports are fetched only once:
		// a non-null reportList, even an empty one, is reused on later resumes, and only the
		// refresh listener fetches again.
		if (currentLocation == null) {
			(new LoadLocationsTask()).execute();
		} else {
			if (reportList == null) {
				(new LoadReportsTask()).execute();
			} else {
				updateReportsUI();
			}
		}
	}
	
	/**
	 * The right-hand header button is shown only once both a state and a location are chosen, and
	 * hidden otherwise.
	 */
	private void updateSubmitButtonAction() {
		if (currentState == null || currentLocation == null) {
			parentActivity.getSubmitButtonRight().setVisibility(View.GONE);
			return;
		} 

		parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
		parentActivity.getSubmitButtonRight().setText("Feeds");
		parentActivity.getSubmitButtonRight().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing the saved choices first means later onAttach calls read no state or
				// location, and popping the back stack lets the feeds picker replace this screen
				// instead of stacking on top of it.
				AppPrefs.setReportsSelectedState(parentActivity, null);
				AppPrefs.setReportsSelectedLocation(parentActivity, null);
				ScreenNavigator.popBackStackFromActivity((FragmentActivity) parentActivity);
				ScreenNavigator.showReportStates(parentActivity, "california_surf_feed", 3, null, null);
			}
		});
	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The Fragment lifecycle calls onAttach before onCreateView, so these saved values survive
		// only when the fragment has no arguments.
		currentState = AppPrefs.getReportsSelectedState(activity);
		currentLocation = AppPrefs.getReportsSelectedLocation(activity);
		// A refresh always refetches reports, whichever list is showing.
		setRefreshListener(new BaseFragment.RefreshListener() {
			public void onRefreshEvent() {
				(new LoadReportsTask()).execute();
			}
		});
	}

	
	/**
	 * A new adapter is built on each call, so the scroll position is reapplied with setSelection.
	 */
	final void updateReportsUI() {
		reportsAdapter = new ReportAdapter(parentActivity, reportList);
		list.setAdapter(reportsAdapter);
		list.setSelection(currentListPos);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Report rep = (Report) reportsAdapter.getItem(position);
				
				ScreenNavigator.showReport(parentActivity, rep);
		   }
	   });
		
	   updateSubmitButtonAction();
	}
	
	/**
	 * The header is reset here because the location list is treated as a top level with the menu
	 * button, even if onCreateView showed the back button.
	 */
	final void updateLocationsUI() {
		initTitlePanel(view, currentState + " Surf Feeds");
		parentActivity.resetHeaderButtons();
		parentActivity.showMenuButton();
		locationsAdapter = new StateListAdapter(parentActivity, locationsList);
		list.setAdapter(locationsAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			   // The tapped location is saved to prefs so a later onAttach restores it, then its
			   // surf report opens.
			   currentLocation  = (String) locationsAdapter.getItem(position);
			   AppPrefs.setReportsSelectedLocation(parentActivity, currentLocation);

			   ScreenNavigator.showSurfReport(parentActivity, currentState, currentLocation, false);
		   }
	   });
		
	   updateSubmitButtonAction();
	}

	/**
	 * Loads the locations of currentState into locationsList; on an APIError the message is logged
	 * and shown, and the list is still redrawn from the previous value.
	 */
	public class LoadLocationsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}
		@Override
		protected String doInBackground(Void... params) {
			String err = null;

			try {
				String accessToken = APIServicesHelper.getAccessToken(parentActivity);
				locationsList = APIServicesHelper.getReportLocations(parentActivity, currentReportsType, 
						currentState, accessToken);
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
			updateLocationsUI();
		}

	}

	/**
	 * Loads all reports for the current state and location into reportList, handling errors the
	 * same way as LoadLocationsTask.
	 */
	public class LoadReportsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}
		@Override
		protected String doInBackground(Void... params) {
			String err = null;

			try {
				String accessToken = APIServicesHelper.getAccessToken(parentActivity);
				reportList = APIServicesHelper.getReports(parentActivity, currentReportsType, 
						currentState, currentLocation, accessToken);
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
			// Runs even on failure; reportList then keeps its previous value, or stays null so the
			// next onResume fetches again.
			updateReportsUI();
		}

	}
}
