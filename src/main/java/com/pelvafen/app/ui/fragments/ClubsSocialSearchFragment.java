/*
 * Searches social clubs by the trimmed search text through SearchClubsTask and shows the results
 * in a ClubJoinAdapter with join buttons. onResume runs a first search while nothing has been
 * found yet and otherwise rebuilds the list from the kept results. An observer on the adapter
 * compares App's club list by reference with the one saved in updateUI, so the listener fires only
 * when App holds a new list object.
 */
package com.pelvafen.app.ui.fragments;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.adapters.ClubJoinAdapter;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

/**
 * Finds social clubs by title on the server and joins them. When a join changes the user's club
 * list, the listener is told.
 */
public class ClubsSocialSearchFragment extends BaseFragment {

	public interface OnSocialClubListChangedListener {
		void onSocialClubListChanged();
	}

	private OnSocialClubListChangedListener onSocialClubListChangedListener;

	/**
	 * Stays null until the first search finishes; onResume uses that to decide between searching
	 * and redrawing.
	 */
	private ArrayList<Club> foundClubs;
	private ClubJoinAdapter adapter;
	private ListView list;
	private EditText searchText;
	private TextView emptyText;
	/** The club list App held when the results were shown; a join replaces it. */
	private ArrayList<Club> knownClubs;

	public ClubsSocialSearchFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.social_clubs_search, container, false);
		initTitlePanel(view, "Find Social Clubs");
		initBackBtn(view);

		list = findById(view, R.id.social_clubs_list);
		emptyText = findById(view, R.id.social_clubs_empty_text);
		searchText = findById(view, R.id.social_clubs_search_text);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search and done keys run the search and consume the event; any other
				// action gets the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					search();
					return true;
				}
				return false;
			}
		});
		Button searchBtn = findById(view, R.id.social_clubs_search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (foundClubs == null) {
			search();
		} else {
			updateUI();
		}
	}

	/**
	 * The task captures the text now, so typing during a running search does not change that
	 * search; an empty text is sent as it is.
	 */
	final void search() {
		hideKeyboard(searchText);
		new SearchClubsTask(searchText.getText().toString().trim()).execute();
	}

	/**
	 * Each call makes a new adapter and also resets knownClubs to App's current list, so a list
	 * change made before this call is never reported.
	 */
	final void updateUI() {
		knownClubs = ((App) parentActivity.getApplication()).getClubs();
		adapter = new ClubJoinAdapter(parentActivity, foundClubs);
		adapter.setShowTopBar(false);
		adapter.setShowHeaders(false);
		adapter.setShowJoinButton(true);
		// JoinClubTask2 stores a fresh club list in App and then redraws the adapter.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				ArrayList<Club> clubs = ((App) parentActivity.getApplication()).getClubs();
				// A reference check: a redraw while App still holds the same list object, even one
				// changed in place, does not notify the listener.
				if (clubs != knownClubs) {
					knownClubs = clubs;
					if (onSocialClubListChangedListener != null) {
						onSocialClubListChangedListener.onSocialClubListChanged();
					}
				}
			}
		});
		list.setAdapter(adapter);
		emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void setOnSocialClubListChangedListener(OnSocialClubListChangedListener listener) {
		this.onSocialClubListChangedListener = listener;
	}

	public class SearchClubsTask extends AsyncTask<Void, Void, APIError> {

		private final String title;
		private ArrayList<Club> loaded;

		SearchClubsTask(String title) {
			this.title = title;
		}

		@Override
		protected void onPreExecute() {
			showTitlePanelProgressIndicator();
		}

		@Override
		protected APIError doInBackground(Void... params) {
			try {
				String token = APIServicesHelper.getAccessToken(parentActivity);
				loaded = APIServicesHelper.getSocialClubs(parentActivity, token, title);
			} catch (APIError e) {
				Logger.logException(e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(APIError error) {
			hideTitlePanelProgressIndicator();
			// The progress indicator is hidden first; the result is then dropped if the fragment
			// is no longer attached, since updateUI needs the activity and the views.
			if (!isAdded()) {
				return;
			}
			if (error != null) {
				showError(error);
			}
			// After an error the results become an empty list, not null, so the next onResume
			// redraws instead of searching again.
			foundClubs = loaded != null ? loaded : new ArrayList<Club>();
			updateUI();
		}
	}
}
