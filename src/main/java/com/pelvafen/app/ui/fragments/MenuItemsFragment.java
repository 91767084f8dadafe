package com.pelvafen.app.ui.fragments;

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
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment that shows the menu items of a menu group
 */
public class MenuItemsFragment extends BaseFragment {
	// this constant is used to create the bundle that will be passed to the
	// Fragment when instantiating it
	private static final String ITEMS_KEY = "ITEMS_KEY";

	/**
	 * This key is used both for arguments and for saved instance state.
	 */
	private static final String GROUP_ID = "GROUP_ID";
	private static final String LOCATION_ID = "LOCATION_ID";

	//store list data
	List<MenuItem> menuItems;
	MenuItemAdapter menuItemsAdapter;
	private ListView main_panel_list;
	// menu group and location ids
	int group_id;
	int location_id;
	private View view;

	/**
	 * Helper method that returns a new instance of MenuItemsFragment this method
	 * should ensure that all parameters that are required for this Fragment to
	 * function properly are passed to the Fragment using a Bundle
	 */
	public static MenuItemsFragment getInstance(ArrayList<MenuItem> menuItems) {
		MenuItemsFragment fragment = new MenuItemsFragment();
		Bundle args = new Bundle();
		args.putSerializable(ITEMS_KEY, menuItems);
		fragment.setArguments(args);
		return fragment;
	}

	public static MenuItemsFragment getInstance(int group_id, int location_id) {
		MenuItemsFragment fragment = new MenuItemsFragment();
		Bundle args = new Bundle();
		// The id is stored boxed as an Integer, which getInt still reads back.
		args.putSerializable(GROUP_ID, group_id);
		args.putSerializable(LOCATION_ID, location_id);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empty public constructor used by the framework when recreating
	 * fragments.
	 */
	public MenuItemsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment is not retained, so fields are restored from saved state and arguments each
		// time.
		setRetainInstance(false);

		if (savedInstanceState != null) {
			group_id = savedInstanceState.getInt(GROUP_ID);
		}

		Bundle arguments = getArguments();

		// check for arguments
		if (arguments != null) {
			// retrieve arguments
			menuItems = (ArrayList<MenuItem>) arguments
					.getSerializable(ITEMS_KEY);
			// When arguments exist they replace the saved group id. The list-based factory has no
			// GROUP_ID, so this reads 0.
			group_id = arguments.getInt(GROUP_ID);
			location_id = arguments.getInt(LOCATION_ID);
		}

		parentActivity.resetHeaderButtons();
		parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);

		view = inflater.inflate(R.layout.members_list, container, false);

		initTitlePanel(view, "Menu Items");

		// find views
		main_panel_list = (ListView) AppUtils.findView(view, R.id.main_panel_list);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A list passed in is shown directly; otherwise the items are fetched by group id on each
		// resume until a load succeeds.
		if (menuItems == null) {
			new LoadMenuItemsTask(this).execute();
		} else {
			//display page view
			updateUI();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(GROUP_ID, group_id);
	}

	/**
	 * Update details screen
	 */
	final void updateUI() {
		//if we have menu items, populate list
		if (menuItems != null) {
			// initialize the adapter
			menuItemsAdapter = new MenuItemAdapter(parentActivity);
			menuItemsAdapter.setItems(menuItems);
			main_panel_list.setAdapter(menuItemsAdapter);
			main_panel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// get the menu item
					MenuItem item = (MenuItem) menuItemsAdapter.getItem(position);
					//open menu option screen
					ScreenNavigator.showMenuItemOptions((FragmentActivity) parentActivity, (int) item.id, location_id, false);
				}
			});
		}
	}

	/**
	 * Load details for this fragment
	 */
	public static class LoadMenuItemsTask extends
			AsyncTask<Void, Void, String> {
		final MenuItemsFragment fragment;
		public LoadMenuItemsTask(MenuItemsFragment fragment) {
			this.fragment = fragment;
		}
		@Override
		protected void onPreExecute() {
			fragment.showProgressDialog();
		}
		@Override
		protected String doInBackground(Void... params) {
			String error;
			try {
				// get latest access token
				String accessToken = APIServicesHelper
						.getAccessToken(fragment.parentActivity);

				//get menu items for this group
				fragment.menuItems = APIServicesHelper.getMenuItems(fragment.parentActivity, fragment.group_id, accessToken);
				
				error = null;
			} catch (APIError e) {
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
			// Runs after an error too; with no list the ListView keeps no adapter.
			fragment.updateUI();
		}
	}
}
