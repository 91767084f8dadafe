/*
 * Shows a ski snow report, either from a Report passed to getInstance(Report) or from the first
 * report fetched for a state and location passed to getInstance(String, String). onCreateView
 * reads the arguments, titles the panel with the location or a fixed fallback, and caches the
 * value views. onResume renders directly or runs LoadReportsTask, whose completion also calls
 * updateReportPage. Rendering also rewires the header's back button and a right-hand "Feeds"
 * button, but only once a report is available.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvafen.app.model.Report;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.Calendar;
import java.util.List;

public class ReportSkiFragment extends BaseFragment {

	public static final String PARENT_REPORT_KEY = "PARENT_REPORT_KEY";
	public static final String REPORT_STATE_KEY = "REPORT_STATE_KEY";
	public static final String REPORT_LOCATION_KEY = "REPORT_LOCATION_KEY";

	/**
	 * Both are needed to fetch a report; each comes only from the string-based getInstance.
	 */
	String currentState;
	String currentLocation;



	private TextView report_added;
	private TextView description;
	private TextView base_depth_value;
	private TextView summit_depth_value;
	private TextView last_snow_value;


	/**
	 * Set from the arguments, or by LoadReportsTask after a successful fetch.
	 */
	Report parentReport = null;

	public ReportSkiFragment() {
		super();
		
	}

	public static ReportSkiFragment getInstance(Report report) {
		ReportSkiFragment fragmentObj = new ReportSkiFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARENT_REPORT_KEY, report);
		fragmentObj.setArguments(args);
		return fragmentObj;
	}

	public static ReportSkiFragment getInstance(String state, String location) {
		ReportSkiFragment fragmentObj = new ReportSkiFragment();
		Bundle args = new Bundle();
		args.putString(REPORT_STATE_KEY, state);
		args.putString(REPORT_LOCATION_KEY, location);
		fragmentObj.setArguments(args);
		return fragmentObj;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();

		if (args != null) {
			parentReport = (Report) args.getSerializable(PARENT_REPORT_KEY);
			currentState = args.getString(REPORT_STATE_KEY);
			currentLocation = args.getString(REPORT_LOCATION_KEY);
		}

		parentActivity.resetHeaderButtons();
		View rootView = inflater.inflate(R.layout.report_ski_page, container,
				false);
		parentActivity.showBackButton();

		if(currentLocation != null){
			initTitlePanel(rootView, currentLocation);
		}else{
			
			initTitlePanel(rootView, "Summit Ski Report");
		}

		report_added = (TextView) findById(rootView, R.id.report_added);
		
		description = (TextView) findById(rootView, R.id.description);
		
		base_depth_value = (TextView) findById(rootView, R.id.base_depth_value);
		
		summit_depth_value = (TextView) findById(rootView, R.id.summit_depth_value);
		
		last_snow_value = (TextView) findById(rootView, R.id.last_snow_value);
		

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fetch starts only when no report is held and both state and location are non-null; in
		// every other case updateReportPage runs and does nothing if no report exists.
		if (parentReport != null || currentLocation==null || currentState == null) {
			updateReportPage();
		} else {
			new LoadReportsTask().execute();
		}
	}

	public void updateReportPage() {

		// With no report held, the header buttons are left as reset in onCreateView and the values
		// keep their layout text.
		if (parentReport != null) {
			parentActivity.getBackButtonLeft().setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stepBackFragment();
				}
			});

			parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
			parentActivity.getSubmitButtonRight().setText("Feeds");
			parentActivity.getSubmitButtonRight().setOnClickListener( new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Feeds clears both stored ski selections to null, pops the back stack and
					// opens the ski states list.
					AppPrefs.setSkiReportsSelectedState(parentActivity, null);
					AppPrefs.setSkiReportsSelectedLocation(parentActivity, null);
					ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
	        		ScreenNavigator.showReportStates(parentActivity, "ski", 3,null,null);
					
				}
			});

			if(parentReport.report_date > 0) {
				report_added.setText(DateUtils.formatDateTime( parentReport.report_date));
			}
			
			description.setText(parentReport.message);


			// Depths get an inch mark appended, e.g. 24 becomes 24".
			base_depth_value.setText(parentReport.lower_snow_depth+"\"");	

			summit_depth_value.setText(parentReport.upper_snow_depth+"\"");

			// last_snow_date is in seconds and is converted to milliseconds for the Calendar.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis( parentReport.last_snow_date  * 1000);
			
			last_snow_value.setText(DateUtils.formatLongMonthDay(cal));
		}
	}

	public class LoadReportsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}

		@Override
		protected String doInBackground(Void... params) {
			String errorMessage = null;
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				List<Report> reports = APIServicesHelper.getReports(
						parentActivity, "ski", currentState, currentLocation, token
					);
				
				// Only the first returned report is used. A null or empty list is thrown as
				// APIError so it takes the same path as a request failure and its message is
				// toasted.
				if(reports!=null && reports.size()>0){
					parentReport = reports.get(0);
				}else{
					throw new APIError("Report not found");
				}
				
			} catch (APIError ex) {
				Logger.logException(ex);
				errorMessage = ex.getMessage();
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String error) {
			hideTitlePanelProgressIndicator();
			if (error != null) {
				showToast(error);
			}
			// Runs even after an error; if parentReport is still null, the page stays unfilled.
			updateReportPage();
		}
	}
}
