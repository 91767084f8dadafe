package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvafen.app.adapters.MenuItemAdapter;
import com.pelvafen.app.model.menu.MenuItem;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.List;

/**
 * A Fragment that shows the meals of a club
 */
public class MenuMealsFragment extends BaseFragment {
	// this constant is used to create the bundle that will be passed to the
	// Fragment when instantiating it
	private static final String STORE_ID = "STORE_ID";

	//store menu meals
	List<MenuItem> mealsList;
	MenuItemAdapter menuItemsAdapter;
	
	private ListView list;
	/**
	 * Stays 0 when no arguments were supplied.
	 */
	int clubId = 0;

	/**
	 * Helper method that returns a new instance of MenuMealsFragment this method
	 * should ensure that all parameters that are required for this Fragment to
	 * function properly are passed to the Fragment using a Bundle
	 */
	public static MenuMealsFragment getInstance(int clubId) {
		MenuMealsFragment fragment = new MenuMealsFragment();
		Bundle args = new Bundle();
		args.putInt(STORE_ID, clubId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empty public constructor used by the framework when recreating
	 * fragments.
	 */
	public MenuMealsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arguments = getArguments();

		// check for arguments
		if (arguments != null) {
			// retrieve arguments
			clubId = arguments.getInt(STORE_ID);
		}

		parentActivity.resetHeaderButtons();
		parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);

		View view = inflater.inflate(R.layout.list_panel, container, false);

		initTitlePanel(view, getStringFromActivityContext(R.string.meals));

		// find views
		list = (ListView) findById(view, R.id.main_panel_list);
		list.setBackgroundResource(R.drawable.white);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Meals are refetched on every resume, so returning from the options screen reloads the
		// list.
		new LoadMealsTask(this).execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The refresh listener starts another load; each task overwrites mealsList when it
		// finishes.
		setRefreshListener(new RefreshListener() {
			@Override
			public void onRefreshEvent() {
				new LoadMealsTask(MenuMealsFragment.this).execute();
			}
		});
	}

	/**
	 * Update details screen
	 */
	final void updateUI() {
		// A null or empty result hides the list entirely.
		if (mealsList != null && mealsList.size() > 0) {
			//set adapter
			menuItemsAdapter = new MenuItemAdapter(parentActivity, mealsList);
			
			list.setVisibility(View.VISIBLE);
			list.setAdapter(menuItemsAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					MenuItem item = (MenuItem) menuItemsAdapter
							.getItem(position);
					//open menu option screen
					ScreenNavigator.showMenuItemOptions((FragmentActivity) parentActivity, (int) item.id, clubId, true);
				}
			});
		} else {
			list.setVisibility(View.GONE);
		}
	}

	/**
	 * Load details for this fragment
	 */
	public static class LoadMealsTask extends
			AsyncTask<Void, Void, String> {
		final MenuMealsFragment fragment;
		public LoadMealsTask(MenuMealsFragment fragment) {
			this.fragment = fragment;
		}
		@Override
		protected void onPreExecute() {
			fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
		}
		@Override
		protected String doInBackground(Void... params) {
			String error;
			try {
				// get latest access token
				String accessToken = APIServicesHelper
						.getAccessToken(fragment.parentActivity);
				
				fragment.mealsList = APIServicesHelper.getMeals(fragment.parentActivity, fragment.clubId, accessToken);
				
				error = null;
			} catch (Exception e) {
				Logger.logException(e);

				// get the error message
				error = e.getMessage();
			}
			return error;
		}
		@Override
		protected void onPostExecute(String error) {
			fragment.closeProgressDialog();
			if (error != null) {
				fragment.showToast(error);
			}
			fragment.updateUI();
		}
	}
}
