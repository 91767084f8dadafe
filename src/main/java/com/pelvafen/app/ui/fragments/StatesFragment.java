/*
 * Derives a list of distinct state names from the store locations and lets the user pick one.
 * Locations come from the app-wide cache, or from the server when the cache is null or empty; a
 * successful load is stored back in the cache. updateUI rebuilds the state list from the locations
 * on each call, filtered by the open-only checkbox. setShowOpenOnlyPanel works only if called
 * before onCreateView, the single place where its flag is read.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.StateListAdapter;
import com.pelvafen.app.model.Location;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

/**
 * The states that have stores, optionally only those with a store open now. A tap hands the state
 * to the listener, or without one opens the stores of that state.
 */
public class StatesFragment extends BaseFragment {

	public interface OnStateSelectedListener {
		void onStateSelected(String state);
	}

	/**
	 * Open stores only by default; the checkbox and setShowOpenOnly change it.
	 */
	private boolean showOpenOnly = true;
	private boolean showOpenOnlyPanel = true;
	/**
	 * Without a listener, a tap opens the stores of the chosen state.
	 */
	private OnStateSelectedListener onStateSelectedListener;

	private ArrayList<Location> locations;
	private StateListAdapter adapter;
	private ListView list;
	private TextView emptyText;

	public StatesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity.resetHeaderButtons();
		parentActivity.showBackButton();

		View view = inflater.inflate(R.layout.states_select, container, false);
		initTitlePanel(view, "Select a State");

		list = findById(view, R.id.states_select_list);
		emptyText = findById(view, R.id.states_select_empty_text);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter holds the state names, so the item is the name itself.
				String state = (String) adapter.getItem(position);
				if (onStateSelectedListener != null) {
					onStateSelectedListener.onStateSelected(state);
				} else {
					ScreenNavigator.showMerchantsForState(parentActivity, false, state);
				}
			}
		});

		((View) findById(view, R.id.states_select_open_panel)).setVisibility(showOpenOnlyPanel ? View.VISIBLE : View.GONE);
		CheckBox openOnlyCheck = findById(view, R.id.states_select_open_only);
		openOnlyCheck.setChecked(showOpenOnly);
		openOnlyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showOpenOnly = isChecked;
				updateUI();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume reads the cache; later resumes reuse the field and just redraw.
		if (locations == null) {
			locations = ((App) parentActivity.getApplication()).getLocations();
			// An empty cache counts as not loaded. The task is started and the method returns
			// without drawing; the task draws when it completes.
			if (locations == null || locations.isEmpty()) {
				new LoadLocationsTask().execute();
				return;
			}
		}
		updateUI();
	}

	/**
	 * Each state is listed once, whatever the number of its stores.
	 */
	final void updateUI() {
		ArrayList<String> states = new ArrayList<String>();
		if (locations != null) {
			for (Location location : locations) {
				// Skips locations whose state is null or blank.
				if (location.state == null || location.state.trim().length() == 0) {
					continue;
				}
				if (showOpenOnly && !location.isOpened) {
					continue;
				}
				// The contains check drops duplicates and keeps first-seen order: stores in TX,
				// CA, TX give TX, CA.
				if (!states.contains(location.state)) {
					states.add(location.state);
				}
			}
		}
		adapter = new StateListAdapter(parentActivity, states);
		list.setAdapter(adapter);
		emptyText.setVisibility(states.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public void setShowOpenOnly(boolean showOpenOnly) {
		this.showOpenOnly = showOpenOnly;
	}

	public void setShowOpenOnlyPanel(boolean showOpenOnlyPanel) {
		this.showOpenOnlyPanel = showOpenOnlyPanel;
	}

	public void setOnStateSelectedListener(OnStateSelectedListener listener) {
		this.onStateSelectedListener = listener;
	}

	public class LoadLocationsTask extends AsyncTask<Void, Void, APIError> {

		private ArrayList<Location> loaded;

		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				loaded = APIServicesHelper.getLocations(parentActivity, token);
			} catch (APIError e) {
				Logger.logException(e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIError error) {
			hideTitlePanelProgressIndicator();
			if (!isAdded()) {
				return;
			}
			if (error != null) {
				showError(error);
			}
			// On an error, loaded stays null and the old locations are drawn. If those are null,
			// the list is empty and the empty text shows.
			if (loaded != null) {
				((App) parentActivity.getApplication()).setLocations(loaded);
				locations = loaded;
			}
			updateUI();
		}
	}
}
